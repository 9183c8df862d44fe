/*
 * Holds one achievement's display data and earned state, with image getters that fall back between
 * the full image and the thumbnail, separately for the owned and not-owned artwork. The static
 * isGot decides earned state from gotTime alone. Each fallback getter writes the borrowed value
 * back into its own field, so after the first read an empty field stays filled even if the other
 * field is later changed.
 */
package com.talrizo.core.model;

	public class Achievement extends BaseModel {
	
		/**
		 * Null returns false rather than throwing, and a gotTime of zero or less counts as not
		 * earned, so a newly constructed achievement is unearned.
		 */
		public static final boolean isGot(Achievement achi) {
			return achi != null && achi.getGotTime() > 0;
		}

		private int id;
		private String color;
		private String title;
		private String content;
		private String group;
		private Integer seq;

		private String thumbnail;
		private String thumbnailNotOwn;
		private String imageUrl;
		private String imageUrlNotOwn;

		private long gotTime;
		private String reward;
		private String rewardUrl;
	
		public String getColor() {
			return color;
		}
	
		public String getContent() {
			return content;
		}

		public long getGotTime() {
			return gotTime;
		}

		public String getGroup() {
			// Null is replaced by an empty string and stored, so callers never receive null from
			// this getter.
			if(group == null) group = "";
			return group;
		}

		public int getId() {
			return id;
		}

		public String getImageUrl() {
			// A null or whitespace-only imageUrl is replaced by thumbnail and kept; if thumbnail
			// is empty too, the result can still be null or blank.
			if(imageUrl == null || imageUrl.trim().length() == 0) imageUrl = thumbnail;
			return imageUrl;
		}

		public String getImageUrlNotOwn() {
			// Same fallback as getImageUrl, applied to the not-owned pair: an empty imageUrlNotOwn
			// takes thumbnailNotOwn and stores it.
			if(imageUrlNotOwn == null || imageUrlNotOwn.trim().length() == 0) imageUrlNotOwn = thumbnailNotOwn;
			return imageUrlNotOwn;
		}

		public String getReward() {
			return reward;
		}

		public String getRewardUrl() {
			return rewardUrl;
		}

		public Integer getSeq() {
			return seq;
		}

		public String getThumbnail() {
			// Mirror of getImageUrl: with thumbnail "" and imageUrl "a.png" this returns "a.png"
			// and thumbnail becomes "a.png" from then on.
			if(thumbnail == null || thumbnail.trim().length() == 0) thumbnail = imageUrl;
			return thumbnail;
		}

		public String getThumbnailNotOwn() {
			if(thumbnailNotOwn == null || thumbnailNotOwn.trim().length() == 0) thumbnailNotOwn = imageUrlNotOwn;
			return thumbnailNotOwn;
		}

		public String getTitle() {
			return title;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setGotTime(long gotTime) {
			this.gotTime = gotTime;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageUrlNotOwn(String imageUrlNotOwn) {
			this.imageUrlNotOwn = imageUrlNotOwn;
		}

		public void setReward(String reward) {
			this.reward = reward;
		}

		public void setRewardUrl(String rewardUrl) {
			this.rewardUrl = rewardUrl;
		}

		public void setSeq(Integer seq) {
			this.seq = seq;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}

		public void setThumbnailNotOwn(String thumbnailNotOwn) {
			this.thumbnailNotOwn = thumbnailNotOwn;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
