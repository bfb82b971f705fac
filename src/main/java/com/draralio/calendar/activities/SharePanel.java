/*
 * Opens a share panel that reads a title, link and optional image path from the launching intent
 * and registers WEIXIN, WEIXIN_CIRCLE and QZONE handlers with one shared social service. Each
 * share button builds that platform's content object, sets it on the service and posts it with a
 * shared listener, which closes the panel when the post completes. Results returned to this
 * activity go to the SSO handler whose request code matches. afterViews must run before any click
 * or activity result, because that is where mController is set.
 */
package com.draralio.calendar.activities;

import android.content.Intent;

import com.draralio.calendar.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.share_panel)
public class SharePanel extends BaseActivity {

	/**
	 * Intent keys the caller fills in. A missing title or URL reaches the share content as null,
	 * and a missing image path makes every share go out without an image.
	 */
	public static final String Extra_ShareTitle = "ShareTitle";
	public static final String Extra_ShareUrl = "ShareUrl";
	public static final String Extra_ShareBitmapFilePath = "ShareBitmapFilePath";
	//qq空间
	private static final String QZone_Appid = "YOUR_QZONE_APP_ID";
	private static final String QZone_AppKey = "YOUR_QZONE_APP_KEY";
	//微信
	private static final String WXappID = "YOUR_WEIXIN_APP_ID";
	private static final String WXappSecret = "YOUR_WEIXIN_APP_SECRET";

	/**
	 * Filled once from the launching intent in afterViews and read by all three share methods.
	 */
	private String title, url, bmpPath;
	/**
	 * Obtained under the descriptor "com.umeng.share" and null until afterViews has run.
	 */
	private UMSocialService mController;


	@AfterViews
	protected void afterViews() {
		//获取分享的标题，图片和url
		Intent it = getIntent();
		title = it.getStringExtra(Extra_ShareTitle);
		url = it.getStringExtra(Extra_ShareUrl);
		bmpPath = it.getStringExtra(Extra_ShareBitmapFilePath);
		logger.info("title:%s,url:%s,imgPath:%s", title, url, bmpPath);

		//配置SSO
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		//添加微信支持
		UMWXHandler wxHandler = new UMWXHandler(this, WXappID, WXappSecret);
		wxHandler.addToSocialSDK();
		//添加微信朋友圈支持
		UMWXHandler wxCircleHandler = new UMWXHandler(this, WXappID, WXappSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		//添加qq空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, QZone_Appid, QZone_AppKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//分享完成后关闭分享面板
	private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			logger.info("分享开始");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			logger.info("分享完成,code:" + stCode);
			finish();
		}
	};

	@Click(R.id.share_weixin_friend)
	protected void shareToFriend() {
		// The share_weixin_friend button sends circle content to SHARE_MEDIA.WEIXIN_CIRCLE, with
		// the title doubling as the share text.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(title);
		circleMedia.setShareContent(title);
		// The image is attached only when a path was supplied; whether the file exists is not
		// checked here.
		if (bmpPath != null) {
			File f = new File(bmpPath);
			circleMedia.setShareImage(new UMImage(this, f));
		}
		circleMedia.setTargetUrl(url);
		// setShareMedia replaces whatever content the shared controller held, so it must come
		// before postShare for this platform's content to be the one sent.
		mController.setShareMedia(circleMedia);
		mController.postShare(SharePanel.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
	}

	@Click(R.id.share_weixin)
	protected void shareToWeixin() {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(title);
		weixinContent.setTargetUrl(url);
		if (bmpPath != null) {
			File f = new File(bmpPath);
			// Only this target logs whether the image file exists before wrapping it.
			logger.info("微信分享图片路径:" + bmpPath + ",exists:" + f.exists());
			weixinContent.setShareImage(new UMImage(this, f));

		}
		mController.setShareMedia(weixinContent);
		mController.postShare(SharePanel.this, SHARE_MEDIA.WEIXIN, snsPostListener);
	}

	@Click(R.id.share_qq_zone)
	protected void shareToQQ() {
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(title);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		if (bmpPath != null) {
			File f = new File(bmpPath);
			qzone.setShareImage(new UMImage(this, f));
		}
		mController.setShareMedia(qzone);
		mController.postShare(SharePanel.this, SHARE_MEDIA.QZONE, snsPostListener);
	}

	/**
	 * Both buttons close the panel without posting anything.
	 */
	@Click({ R.id.share_cancel, R.id.share_close })
	protected void cancel() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
