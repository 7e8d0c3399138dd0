/*
 * Gathers what a show being posted needs: its text, owner, the related goods and order, a star
 * count, tag points, an image path and count, the pictures as PushSunItemImg and a video path. It
 * is a plain mutable bean whose fields are all public, so setting a field directly and calling its
 * setter have the same effect.
 */
package com.jallenex.struct;

import com.jallenex.BiaoQianClass.BiaoQianPoint;
import java.util.List;

/**
 * A show being posted, written to a file by ImageUtil.WritePushInfo until it is sent.
 */
public class PushSunItem {
	public String content;
	public String onwerid;
	public int accptemsg;
	public int issave;
	/**
	 * shareqq, shareweibo and shareweixin have setters only, so their values are read straight
	 * from the public fields.
	 */
	public int shareqq;
	public int shareweibo;
	public int shareweixin;
	public String recordVideoPath;
	public long showtype;
	public String goodsid;
	public String orderid;
	public int star;
	/**
	 * These tag points belong to the show as a whole; each PushSunItemImg keeps its own labels
	 * apart from them.
	 */
	public List<BiaoQianPoint> addPointList;
	public String imgPath;
	/**
	 * imgcnt is stored on its own and is not derived from imgs, so code that changes imgs must
	 * keep this count in step itself.
	 */
	public int imgcnt;
	public List<PushSunItemImg> imgs;
	/**
	 * ispush has a setter only; its value is read from the public field.
	 */
	public boolean ispush;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOnwerid() {
		return onwerid;
	}

	public void setOnwerid(String onwerid) {
		this.onwerid = onwerid;
	}

	public int getAccptemsg() {
		return accptemsg;
	}

	public void setAccptemsg(int accptemsg) {
		this.accptemsg = accptemsg;
	}

	public int getIssave() {
		return issave;
	}

	public void setIssave(int issave) {
		this.issave = issave;
	}

	public void setShareqq(int shareqq) {
		this.shareqq = shareqq;
	}

	public void setShareweibo(int shareweibo) {
		this.shareweibo = shareweibo;
	}

	public void setShareweixin(int shareweixin) {
		this.shareweixin = shareweixin;
	}

	public String getRecordVideoPath() {
		return recordVideoPath;
	}

	public void setRecordVideoPath(String recordVideoPath) {
		this.recordVideoPath = recordVideoPath;
	}

	public long getShowtype() {
		return showtype;
	}

	public void setShowtype(long showtype) {
		this.showtype = showtype;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public List<BiaoQianPoint> getAddPointList() {
		return addPointList;
	}

	public void setAddPointList(List<BiaoQianPoint> addPointList) {
		this.addPointList = addPointList;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getImgcnt() {
		return imgcnt;
	}

	public void setImgcnt(int imgcnt) {
		this.imgcnt = imgcnt;
	}

	public List<PushSunItemImg> getImgs() {
		return imgs;
	}

	public void setImgs(List<PushSunItemImg> imgs) {
		this.imgs = imgs;
	}

	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}
}
