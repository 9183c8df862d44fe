/*
 * ContentBanner holds banner data whose extra JSON string and parsed extraObj list are kept in
 * step by their setters: setting either one rewrites the other through JsonUtil. Only the string
 * is visible to Jackson, because extraObj and its accessors are marked @JsonIgnore.
 */
package com.talrizo.core.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.talrizo.core.util.JsonUtil;

public class ContentBanner extends BaseModel {

	private String bannerImage;

	private String desc;

	private String extra;
	@JsonIgnore
	private List<TopicExtra> extraObj;

	private long id;
	private String image;
	private String tag;
	private Long totalCount;

	/**
	 * Falls back to image when bannerImage is null or only whitespace, so a banner without its own
	 * picture still returns an image.
	 */
	public String getBannerImage() {
		if ((this.bannerImage != null) && (this.bannerImage.trim().length() != 0))
			return this.bannerImage;
		return this.image;
	}

	public String getDesc() {
		return desc;
	}

	public String getExtra() {
		return extra;
	}

	@JsonIgnore
	public List<TopicExtra> getExtraObj() {
		return extraObj;
	}

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTag() {
		return tag;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setExtra(String extra) {
		this.extra = extra;
		// Reparsing on every set also fills extraObj when Jackson sets extra during
		// deserialization.
		this.extraObj = JsonUtil.fromJsonToList(extra, TopicExtra.class);
	}

	@JsonIgnore
	public void setExtraObj(List<TopicExtra> extraObj) {
		this.extraObj = extraObj;
		this.extra = JsonUtil.toJson(extraObj);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
}
