/*
 * Represents a group topic whose JSON string fields are paired with parsed objects: content with
 * contentArticele, extra with extraObj and voteSummary with voteSummaryOb. Setting either side
 * through its setter refreshes the other, and the parsed side is JsonIgnored so only the strings
 * serialize. Static helpers read article sections for images and text, look up vote counts, and
 * classify topics as deleted or supported. After vote items are changed in place, update() must be
 * called to re-serialize voteSummary.
 */
package com.talrizo.core.model;

import java.util.ArrayList;
import java.util.List;

import com.talrizo.core.util.JsonUtil;
import org.codehaus.jackson.annotate.JsonIgnore;

	public class Topic extends BaseModel {
	
		public static final int TYPE_ARTICLE = 1;
		public static final int TYPE_VOTE = 2;
		public static final int TYPE_RECOMMEND_PERSON = 3;
	
		public static final int ELITE_YES = 1;
	
		/**
		 * Collects the image of every type-1 section in order, null images included; returns an
		 * empty list, never null, when the topic, article or sections are missing.
		 */
		public static List<String> getAllContentImage(Topic topic) {
			List<String> ims = new ArrayList<String>();
			if(topic != null && topic.getContentArticele() != null && topic.getContentArticele().getSections() != null) {
				for(Article.ArticleSection section : topic.getContentArticele().getSections()) {
					// type 1: image section
					if(section.getType() == 1) {
						ims.add(section.getImage());
					}
				}
			}
			return ims;
		}
		
		/**
		 * Returns the first type-1 section's image even if that image is null; returns null when
		 * no such section exists.
		 */
		public static String getFirstContentImage(Topic topic) {
			if(topic != null && topic.getContentArticele() != null && topic.getContentArticele().getSections() != null) {
				for(Article.ArticleSection section : topic.getContentArticele().getSections()) {
					if(section.getType() == 1) {
						return section.getImage();
					}
				}
			}
			return null;
		}

		/**
		 * Skips text sections whose text is null or blank after trimming; sections "  " then " hi
		 * " give "hi".
		 */
		public static String getFirstContentText(Topic topic) {
			if(topic != null && topic.getContentArticele() != null && topic.getContentArticele().getSections() != null) {
				for(Article.ArticleSection section : topic.getContentArticele().getSections()) {
					// type 0: text section
					if(section.getType() == 0) {
						String text = section.getText() != null ? section.getText().trim() : null;
						if(text != null && text.length() > 0) return text;
					}
				}
			}
			return null;
		}

		public static class VoteSummaryItem extends BaseModel {
			private long id;
			private long count;
			
			public long getCount() {
				return count;
			}
			public long getId() {
				return id;
			}
			public void setCount(long count) {
				this.count = count;
			}
			public void setId(long id) {
				this.id = id;
			}
		}

		/**
		 * Linear search by choice id, returning null when there is no summary or no match; topic
		 * itself must be non-null.
		 */
		public static VoteSummaryItem getVoteSummary(Topic topic, long choice) {
			if (topic.getVoteSummaryOb() == null)
				return null;
			for (VoteSummaryItem item : topic.getVoteSummaryOb()) {
				if (item.getId() == choice)
					return item;
			}
			return null;
		}

		public static boolean isDeleted(Topic topic) {
			// Only a deleted value of exactly 1 counts as deleted.
			return topic != null && topic.getDeleted() == 1;
		}
		public static boolean isSupport(Topic topic) {
			// A null topic counts as supported; otherwise the topic must not be deleted and its
			// type must be at most 3, which includes the three type constants and any zero or
			// negative type.
			return topic == null || (topic.getDeleted() != 1 && topic.getType() <= 3);
		}
	
		private long id;
		private String uuid;
		private String content;
		@JsonIgnore
		protected Article contentArticele;
		
		@JsonIgnore
		public void setContentArticele(Article Article) {
			this.contentArticele = Article;
			// Re-serializes the article into content so the string and the parsed object stay
			// consistent.
			this.content = JsonUtil.toJson(Article);
		}
		@JsonIgnore
		public Article getContentArticele() {
			return contentArticele;
		}
	
		
		private long userId;
		private long groupId;
		private long commentCount;
		private long viewCount;
		private long praiseCount;
		private String extra;
		@JsonIgnore
		private List<TopicExtra> extraObj;
		private String image;
		private String imageDesc;
		private int type;
		private String choice;
		private int recommend;
		private int elite;
		private String voteSummary;
		@JsonIgnore
		private List<VoteSummaryItem> voteSummaryOb;
		private long createTime;
		private Long updateTime;
		private int deleted;
		private String hotImage;
	
		private boolean praised;
	
		public String getChoice() {
			return choice;
		}
	
		public long getCommentCount() {
			return commentCount;
		}
	
		public String getContent() {
			return content;
		}
	
		public long getCreateTime() {
			return createTime;
		}

		public int getDeleted() {
			return deleted;
		}
	
		public int getElite() {
			return elite;
		}
	
		public String getExtra() {
			return extra;
		}
		
		@JsonIgnore
		public List<TopicExtra> getExtraObj() {
			return extraObj;
		}
		public long getGroupId() {
			return groupId;
		}
	
		public long getId() {
			return id;
		}
	
		public String getImage() {
			return image;
		}
	
		public String getImageDesc() {
			return imageDesc;
		}
		
		public String getHotImage() {
			return hotImage;
		}
	
		public long getPraiseCount() {
			return praiseCount;
		}
	
		public int getRecommend() {
			return recommend;
		}
	
		public int getType() {
			return type;
		}
	
		public Long getUpdateTime() {
			return updateTime;
		}
	
		public long getUserId() {
			// A non-zero authorId on the parsed article takes precedence over the userId field.
			if(this.contentArticele != null && this.contentArticele.getAuthorId() != 0) {
				return this.contentArticele.getAuthorId();
			}
			return userId;
		}
	
		public String getUuid() {
			return uuid;
		}
	
		public long getViewCount() {
			return viewCount;
		}
	
		public String getVoteSummary() {
			return voteSummary;
		}
		
		@JsonIgnore
		public List<VoteSummaryItem> getVoteSummaryOb() {
			return voteSummaryOb;
		}
	
		public boolean isPraised() {
			return praised;
		}
	
		public void setChoice(String choice) {
			this.choice = choice;
		}
	
		public void setCommentCount(long commentCount) {
			this.commentCount = commentCount;
		}
	
		public void setContent(String content) {
			this.content = content;
			// Null or empty content skips parsing, so a previously parsed article is kept.
			if(content != null && content.length() > 0) {
				this.contentArticele = JsonUtil.fromJson(content, Article.class);
			}
		}
	
		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public void setDeleted(int deleted) {
			this.deleted = deleted;
		}
	
		public void setElite(int elite) {
			this.elite = elite;
		}
	
		public void setExtra(String extra) {
			this.extra = extra;
			// extraObj is replaced by whatever parsing the new string returns.
			this.extraObj = JsonUtil.fromJsonToList(extra, TopicExtra.class);
		}
		
		@JsonIgnore
		public void setExtraObj(List<TopicExtra> extraObj) {
			this.extraObj = extraObj;
			// Serializes the list back into extra, the reverse of setExtra.
			this.extra = JsonUtil.toJson(extraObj);
		}

		public void setGroupId(long groupId) {
			this.groupId = groupId;
		}
	
		public void setId(long id) {
			this.id = id;
		}
	
		public void setImage(String image) {
			this.image = image;
		}
	
		public void setImageDesc(String imageDesc) {
			this.imageDesc = imageDesc;
		}
		
		public void setHotImage(String hotImage) {
			this.hotImage = hotImage;
		}
		
		public void setPraiseCount(long praiseCount) {
			this.praiseCount = praiseCount;
		}
	
		public void setPraised(boolean praised) {
			this.praised = praised;
		}
	
		public void setRecommend(int recommend) {
			this.recommend = recommend;
		}
	
		public void setType(int type) {
			this.type = type;
		}
	
		public void setUpdateTime(Long updateTime) {
			this.updateTime = updateTime;
		}
	
		public void setUserId(long userId) {
			this.userId = userId;
		}
	
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	
		public void setViewCount(long viewCount) {
			this.viewCount = viewCount;
		}
	
		public void setVoteSummary(String voteSummary) {
			this.voteSummary = voteSummary;
			// Parses the summary string into vote items, replacing the previous list.
			this.voteSummaryOb = JsonUtil.fromJsonToList(voteSummary, VoteSummaryItem.class);
		}
		
		@JsonIgnore
		public void setVoteSummaryOb(List<VoteSummaryItem> voteSummaryOb) {
			this.voteSummaryOb = voteSummaryOb;
			// Serializes the items back into voteSummary, the reverse of setVoteSummary.
			this.voteSummary = JsonUtil.toJson(voteSummaryOb);
		}

		@JsonIgnore
		public void update() {
			// When voteSummaryOb is null, voteSummary is left unchanged instead of being cleared.
			if(this.voteSummaryOb != null) {
				this.voteSummary = JsonUtil.toJson(this.voteSummaryOb);
			}
		}
	
	}
