/*
 * Holds the text, image and address for sharing one item, with separate fields for Sina Weibo, the
 * WeChat timeline and a WeChat mini program. Several getters return a substitute instead of null
 * or empty: the Sina description falls back to content, the Sina title and the title fall back to
 * whitespace strings, and the mini program address falls back to url. The setters store values as
 * given, so these substitutes are applied only when the values are read.
 */
package com.talrizo.core.model;

public class ShareInfo extends BaseModel {
    public static final String FITTIMELITE_WXMINI_PROGRAMID = "WXMINI_PROGRAM_ID_LITE_PLACEHOLDER";
    public static final String TALRIZO_WXMINI_PROGRAMID = "WXMINI_PROGRAM_ID_PLACEHOLDER";
    private String content;
    private String image;
    private boolean needUploadImage;
    private String sinaDesc;
    private String sinaTitle;
    private String tag;
    private String timerTitle;
    private String title;
    private String url;
    private String weixinTimelineDesc;
    private String wxMiniProgramDesc;
    private String wxMiniProgramId;
    private String wxMiniProgramImage;
    private String wxMiniProgramPath;
    private String wxMiniProgramTitle;
    private String wxMiniProgramUrl;

    public String getContent() {
        return this.content;
    }

    public String getImage() {
        return this.image;
    }

    public String getSinaDesc() {
        // Uses content only when sinaDesc is null or empty and content is non-empty; otherwise a
        // non-null sinaDesc is returned even when empty, so sinaDesc "" with content null gives
        // "", and both null give " \t".
        return (this.sinaDesc == null || this.sinaDesc.length() == 0) && this.content != null && this.content.length() > 0 ? this.content : this.sinaDesc != null ? this.sinaDesc : " \t";
    }

    public String getSinaTitle() {
        // Only null is replaced by " \t"; an empty sinaTitle is returned as is, unlike in
        // getTitle.
        return this.sinaTitle != null ? this.sinaTitle : " \t";
    }

    public String getTag() {
        return this.tag;
    }

    public String getTimerTitle() {
        return this.timerTitle;
    }

    public String getTitle() {
        // Null or empty becomes a single tab, so callers never get null or an empty string;
        // whitespace-only titles pass through unchanged.
        return (this.title == null || this.title.length() == 0) ? "\t" : this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public String getWeixinTimelineDesc() {
        return this.weixinTimelineDesc;
    }

    public String getWxMiniProgramDesc() {
        return this.wxMiniProgramDesc;
    }

    public String getWxMiniProgramId() {
        return this.wxMiniProgramId;
    }

    public String getWxMiniProgramImage() {
        return this.wxMiniProgramImage;
    }

    public String getWxMiniProgramPath() {
        return this.wxMiniProgramPath;
    }

    public String getWxMiniProgramTitle() {
        return this.wxMiniProgramTitle;
    }

    public String getWxMiniProgramUrl() {
        // Blank values, including whitespace-only ones, fall back to url, which may itself be
        // null.
        return (this.wxMiniProgramUrl == null || this.wxMiniProgramUrl.trim().length() == 0) ? this.url : this.wxMiniProgramUrl;
    }

    public boolean isNeedUploadImage() {
        return this.needUploadImage;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setImage(String str) {
        this.image = str;
    }

    public void setNeedUploadImage(boolean z) {
        this.needUploadImage = z;
    }

    public void setSinaDesc(String str) {
        this.sinaDesc = str;
    }

    public void setSinaTitle(String str) {
        this.sinaTitle = str;
    }

    public void setTag(String str) {
        this.tag = str;
    }

    public void setTimerTitle(String str) {
        this.timerTitle = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setWeixinTimelineDesc(String str) {
        this.weixinTimelineDesc = str;
    }

    public void setWxMiniProgramDesc(String str) {
        this.wxMiniProgramDesc = str;
    }

    public void setWxMiniProgramId(String str) {
        this.wxMiniProgramId = str;
    }

    public void setWxMiniProgramImage(String str) {
        this.wxMiniProgramImage = str;
    }

    public void setWxMiniProgramPath(String str) {
        this.wxMiniProgramPath = str;
    }

    public void setWxMiniProgramTitle(String str) {
        this.wxMiniProgramTitle = str;
    }

    public void setWxMiniProgramUrl(String str) {
        this.wxMiniProgramUrl = str;
    }
}
