package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * the callbacks of a share.
 */
public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
