package com.talrizo.core.model;

import java.util.Date;

	/**
	 * Status entry for one info item; status takes STATUS_OFFLINE or STATUS_ONLINE.
	 */
	public class InfoStatus extends BaseModel {
		public static final int STATUS_OFFLINE = 0;
		public static final int STATUS_ONLINE = 1;
		
		/**
		 * Only these four fields are held; nothing here checks that status is one of the two
		 * constants.
		 */
		private int id;
		private int status;
		private int infoId;
		private Date createTime;
		/**
		 * @return the createTime
		 */
		public Date getCreateTime() {
			return createTime;
		}
		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}
		/**
		 * @return the infoId
		 */
		public int getInfoId() {
			return infoId;
		}
		/**
		 * @return the status
		 */
		public int getStatus() {
			return status;
		}
		/**
		 * @param createTime the createTime to set
		 */
		public void setCreateTime(Date createTime) {
			this.createTime = createTime;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(int id) {
			this.id = id;
		}
		/**
		 * @param infoId the infoId to set
		 */
		public void setInfoId(int infoId) {
			this.infoId = infoId;
		}
		/**
		 * @param status the status to set
		 */
		public void setStatus(int status) {
			this.status = status;
		}
		
	}
