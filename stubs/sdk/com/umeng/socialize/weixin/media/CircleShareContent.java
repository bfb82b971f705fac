package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * content for WeChat moments.
 */
public class CircleShareContent extends BaseShareContent {
}
