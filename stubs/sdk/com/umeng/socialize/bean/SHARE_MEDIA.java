package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * the platforms the app shares to.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE
}
