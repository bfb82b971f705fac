package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * what is shared: title, text, target URL and image.
 */
public abstract class BaseShareContent {
	private String title, shareContent, targetUrl;
	private UMImage shareImage;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
