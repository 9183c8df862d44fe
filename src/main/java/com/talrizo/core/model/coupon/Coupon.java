/*
 * Holds one coupon and three static checks over it. isSupport looks only at the type. isPrepared
 * and isUseable compare the status and time window with System.currentTimeMillis(), so their
 * answers change as time passes. All three return false for null.
 */
package com.talrizo.core.model.coupon;

import com.talrizo.core.model.BaseModel;

/**
 * A shop coupon of the user. Its window runs from startTime to endTime (milliseconds); a zero
 * bound leaves that side open, as with ProductItem's limit window.
 */
public class Coupon extends BaseModel {

	/**
	 * Only these two type codes pass isSupport; any other value is rejected.
	 */
	public static final int TYPE_CASH = 1;
	public static final int TYPE_DISCOUNT = 2;

	public static final int STATUS_UNUSED = 0;
	public static final int STATUS_USED = 1;

	/**
	 * Only the coupon types this client can apply are supported.
	 */
	public static boolean isSupport(Coupon c) {
		return c != null && (c.getType() == TYPE_CASH || c.getType() == TYPE_DISCOUNT);
	}

	/**
	 * Unused and handed out, but its window has not started yet.
	 */
	public static boolean isPrepared(Coupon c) {
		// A start of 0 never counts as prepared, because 0 leaves that side of the window open.
		return c != null && c.getStatus() == STATUS_UNUSED && c.getStartTime() != 0
				&& c.getStartTime() > System.currentTimeMillis();
	}

	/**
	 * Unused and inside its window now; both bounds are inclusive.
	 */
	public static boolean isUseable(Coupon c) {
		if (c == null || c.getStatus() != STATUS_UNUSED) {
			return false;
		}
		long now = System.currentTimeMillis();
		// Example: with start 1000 and end 2000, now 2000 gives true and now 2001 gives false; an
		// end of 0 never expires.
		return (c.getStartTime() == 0 || c.getStartTime() <= now)
				&& (c.getEndTime() == 0 || c.getEndTime() >= now);
	}

	private int id;
	private int type;
	private int status;
	private long startTime;
	private long endTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
