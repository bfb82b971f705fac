package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * a platform's sign-in handler; no sign-in service exists here.
 */
public abstract class UMSsoHandler {
	protected abstract SHARE_MEDIA getPlatform();

	public int getRequestCode() {
		return 5000 + getPlatform().ordinal();
	}

	public void addToSocialSDK() {
		UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().add(getPlatform(), this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
