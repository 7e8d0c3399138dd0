/*
 * A plain holder of contribution, experience, their ranks, beans, growth, VIP level and point
 * tasks, all as public fields without methods.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * userpoint of the points calls; pointtasklist holds the tasks in a fixed order.
 */
public class UserPoint {
	public long contribution;
	public long contributionrank;
	public long experience;
	public long experiencerank;
	public long showbean;
	public long growup;
	public long viplevel;
	public List<PointTask> pointtasklist;
}
