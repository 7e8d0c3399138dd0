/*
 * Five public long counters set directly; growup has no matching limit field.
 */
package com.jallenex.struct;

/**
 * Points earned today by one task of the points page, and its daily limits.
 */
public class PointTask {
	public long experience;
	public long experiencelimit;
	public long showbean;
	public long showbeanlimit;
	public long growup;
}
