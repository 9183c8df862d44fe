/*
 * Article models a titled article made of an ordered list of ArticleSection entries, each tagged
 * by a TYPE_ constant. Static factories build image and text sections. getBrief supplies a summary
 * from the first non-blank text section when no brief is stored, so callers can read a brief
 * without ever setting one.
 */
package com.talrizo.core.model;

import java.util.Date;
import java.util.List;

public class Article extends BaseModel {
	/**
	 * The type field decides which fields matter: a TYPE_IMAGE section from newArticleContentImage
	 * carries image and imageDesc, and a TYPE_TEXT one carries text, with the other fields left
	 * null.
	 */
	public static class ArticleSection extends BaseModel {
		public static final int TYPE_IMAGE = 1;
		public static final int TYPE_TEXT = 0;
		public static final int TYPE_URL = 2;
		public static final int TYPE_VOTE = 3;

		private String image;
		private String imageDesc;
		private String text;
		private int type;
		private String url;

		/**
		 * Untyped lists; nothing in this class fills or reads their elements.
		 */
		private List<Object> users;
		private List<Object> voteOptions;

		public String getImage() {
			return image;
		}

		public String getImageDesc() {
			return imageDesc;
		}

		public String getText() {
			return text;
		}

		public int getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public List<Object> getUsers() {
			return users;
		}

		public List<Object> getVoteOptions() {
			return voteOptions;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setImageDesc(String imageDesc) {
			this.imageDesc = imageDesc;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setUsers(List<Object> users) {
			this.users = users;
		}

		public void setVoteOptions(List<Object> voteOptions) {
			this.voteOptions = voteOptions;
		}

	}

	public final static ArticleSection newArticleContentImage(final String path, final String desc) {
		ArticleSection content = new ArticleSection();
		content.setImage(path);
		content.setImageDesc(desc);
		content.setType(ArticleSection.TYPE_IMAGE);
		return content;
	}

	public final static ArticleSection newArticleContentText(final String text) {
		ArticleSection content = new ArticleSection();
		content.setText(text);
		content.setType(ArticleSection.TYPE_TEXT);
		return content;
	}

	private long authorId;
	private String brief;
	private Date createTime;

	/**
	 * Set on its own and not derived from whether any section has TYPE_VOTE.
	 */
	private boolean hasVote;

	private List<ArticleSection> sections;

	private String title;

	private String uuid;

	public Article() {
	}

	public long getAuthorId() {
		return authorId;
	}

	public String getBrief() {
		// The derived brief is not stored, so every call made while the brief is blank rescans the
		// sections. A null entry in sections throws NullPointerException at getType.
		if ((this.brief == null || this.brief.trim().length() == 0) && sections != null) {
			for (ArticleSection s : sections) {
				if (s.getType() == ArticleSection.TYPE_TEXT && s.getText() != null
						&& s.getText().trim().length() > 0) {
					// The text comes back untrimmed. For brief "  " and sections [image, text " ",
					// text "Hi"], the blank text is skipped and "Hi" is returned.
					return s.getText();
				}
			}
		}
		// Reached when brief has content, when sections is null, or when no text section has
		// non-blank text; in the last two cases the stored null or blank brief is returned.
		return brief;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public List<ArticleSection> getSections() {
		return sections;
	}

	public String getTitle() {
		return title;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isHasVote() {
		return hasVote;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setHasVote(boolean hasVote) {
		this.hasVote = hasVote;
	}

	public void setSections(List<ArticleSection> sections) {
		this.sections = sections;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
