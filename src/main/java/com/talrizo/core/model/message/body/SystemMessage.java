/*
 * Message body for type 7 with text, link, image and share fields, plus a sender id that starts at
 * a fixed default until setSenderId changes it.
 */
package com.talrizo.core.model.message.body;

public class SystemMessage extends MessageBody {

	private long senderId = 246103;
	private String title;
	private String subTitle;
	private String content;
	private String url;
	private String image;
	private String imageDesc;
	private String shareObject;

	/**
	 * Falls back to the title when content is null or empty. For example, content set to "   " is
	 * trimmed to "" and the title is returned.
	 */
	public String getContent() {
		if(content == null || content.length() == 0)
			return title;
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public long getSenderId() {
		return senderId;
	}

	public String getShareObject() {
		return shareObject;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Trims surrounding whitespace and keeps null as null, so whitespace-only text counts as empty
	 * in getContent.
	 */
	public void setContent(String content) {
		this.content = content == null ? null : content.trim();
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setShareObject(String shareObject) {
		this.shareObject = shareObject;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
