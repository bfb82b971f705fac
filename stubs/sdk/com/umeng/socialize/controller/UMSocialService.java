package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * holds the content to share and posts it to a platform whose handler was added, reporting
 * 200 when the content has a target URL, 40000 otherwise, and logs what it posted. Nothing
 * leaves the device.
 */
public class UMSocialService {
	public static final int SUCCESS = 200;
	public static final int FAILED = 40000;

	private final Config config = new Config();
	private BaseShareContent shareMedia;

	public void setShareMedia(BaseShareContent content) {
		shareMedia = content;
	}

	public Config getConfig() {
		return config;
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		boolean posted = config.platforms.containsKey(platform) && shareMedia != null && shareMedia.getTargetUrl() != null;
		int code = posted ? SUCCESS : FAILED;
		if (shareMedia != null) Log.i("UMSocialService", platform + " title:" + shareMedia.getTitle() + " url:" + shareMedia.getTargetUrl() + " -> " + code);
		listener.onComplete(platform, code, new SocializeEntity());
	}

	public static class Config {
		final Map<SHARE_MEDIA, UMSsoHandler> platforms = new HashMap<SHARE_MEDIA, UMSsoHandler>();

		public void add(SHARE_MEDIA platform, UMSsoHandler handler) {
			platforms.put(platform, handler);
		}

		public UMSsoHandler getSsoHandler(int requestCode) {
			for (UMSsoHandler handler : platforms.values()) {
				if (handler.getRequestCode() == requestCode) return handler;
			}
			return null;
		}
	}
}
