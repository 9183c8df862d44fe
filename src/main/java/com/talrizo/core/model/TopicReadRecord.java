/*
 * Records that a topic was read, with the time of the latest read and the reader's user id.
 */
package com.talrizo.core.model;

	public class TopicReadRecord extends BaseModel {
	
		private long id;
		private long topicId;
		/**
		 * Boxed, unlike topicId, so a record can exist without a user set.
		 */
		private Long userId;
		private long updateTime;	

		public long getId() {
			return id;
		}

		public long getTopicId() {
			return topicId;
		}

		public long getUpdateTime() {
			return updateTime;
		}
	
		public Long getUserId() {
			return userId;
		}
	
		public void setId(long id) {
			this.id = id;
		}
	
		public void setTopicId(long topicId) {
			this.topicId = topicId;
		}
	
		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}
	
	}
