/*
 * Result payload carrying a list of topics along with the fields inherited from BaseResult.
 */
package com.talrizo.core.model;

import java.util.List;

import com.talrizo.core.response.BaseResult;

	public class GroupTopicsResponse extends BaseResult {
	
		private List<Topic> groupTopics;

		public List<Topic> getGroupTopics() {
			return groupTopics;
		}

		public void setGroupTopics(List<Topic> groupTopics) {
			this.groupTopics = groupTopics;
		}
	
	}
