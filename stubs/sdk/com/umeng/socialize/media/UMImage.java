package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng social share SDK, which no registry serves (see README): 
 * an image file to share.
 */
public class UMImage {
	private final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}
}
