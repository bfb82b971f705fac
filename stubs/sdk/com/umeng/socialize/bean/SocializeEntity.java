package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * what a finished share reports.
 */
public class SocializeEntity {
}
