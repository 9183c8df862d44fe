/*
 * Order record holding its owner, timestamps, status and an untyped list of details. The constants
 * enumerate payment channel codes and status codes used with it.
 */
package com.talrizo.core.model;

import java.util.Date;
import java.util.List;

	public class Order extends BaseModel {

		/**
		 * Payment channel codes 1 to 6; no field in this class stores them.
		 */
		public static final int PAY_WAY_ALIPAY = 1;
		public static final int PAY_WAY_WX = 2;
		public static final int PAY_WAY_APPLE = 3;
		public static final int PAY_WAY_ALIPAY_TV = 4;
		public static final int PAY_WAY_LE_TV = 5;
		public static final int PAY_WAY_MI_TV = 6;

		/**
		 * Status codes are not contiguous (0, 8, 9); an order whose status was never set reads as
		 * STATUS_INIT.
		 */
		public static final int STATUS_INIT = 0;
		public static final int STATUS_PAID = 8;
		public static final int STATUS_FINISH = 9;

		private long id;
		private long userId;
		private Date createTime;
		private Date updateTime;
		private int status;

		/**
		 * Elements are typed as Object, so this class does not fix the shape of a detail.
		 */
		private List<Object> details;

		public Date getCreateTime() {
			return createTime;
		}

		public List<Object> getDetails() {
			return details;
		}

		public long getId() {
			return id;
		}

		public int getStatus() {
			return status;
		}

		public Date getUpdateTime() {
			return updateTime;
		}

		public long getUserId() {
			return userId;
		}

		public void setCreateTime(Date createTime) {
			this.createTime = createTime;
		}

		public void setDetails(List<Object> details) {
			this.details = details;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setUpdateTime(Date updateTime) {
			this.updateTime = updateTime;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

	}
