/*
 * Declares the order-summary operations that the confirm-order activity calls on its list adapter,
 * so single-shop and multi-shop adapters can be swapped for each other.
 */
package com.jallenex.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 确认订单adapter
 */
public abstract class ConfirmOrderAdapterBase extends BaseAdapter {

	public abstract void computeTotal() ;

	public abstract List<Long> getShopIdList();

	public abstract double getTotalMoney();

	public abstract List<String> getPlList();

	public abstract List<String> getSclList();

	public abstract List<Long> getCartIdList();

	public abstract String getBody();
}
