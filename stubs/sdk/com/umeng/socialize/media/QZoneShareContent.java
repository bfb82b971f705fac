package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * content for QZone.
 */
public class QZoneShareContent extends BaseShareContent {
}
