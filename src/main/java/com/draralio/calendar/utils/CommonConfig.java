/*
 * Process-wide mutable settings held in static fields: cached content lists, the theme color and
 * its change flag, relative storage directories, server URLs, partner and product IDs, and device
 * identifiers. Every non-final field starts empty or at a default until other code assigns it.
 */
package com.draralio.calendar.utils;

import java.io.File;
import java.util.List;

public class CommonConfig {
	public static List<Joke> joke;
	public static List<WebLinkClass> weblink;
	public static List<InfoStream> infostream; 
	public static List<GraphicLink> graphiclink;
	public static List<Lottery> lotteryssq;
	public static List<Lottery> lottery3d;
	public static List<Lottery> lotterydlt;
	public static int color=0;
	public static boolean hasChangeThemeColor = false;
	/**
	 * Relative paths ending in a separator; AndroidUtil.getDownloadPath joins downloadDir onto a
	 * root path.
	 */
	public static final String cacheDir = "com.draralio.calendar"+File.separator+"cache"+File.separator;
	public static final String downloadDir = "com.draralio.calendar"+File.separator+"download"+File.separator;
	
	public static String jokeUrl = "";
	
	public static String lotteryUrl = "";
	
	public static String coop="17";//合作单位ＩＤ
	public static String product="3";//产品ｉｄ
	/*****************************手机数据*********************************************/
	public static String version = "";//应用程序版本号
	public static String platform = "android";//客户端类型，android or iphone
	public static String imei="";
	public static String imsi="";
	public static String mac = "";
	public static String network="";
	public static String mobilenum="";
	public static String device = "";
	public static String androidid="";
	public static String serialNo="";
}
