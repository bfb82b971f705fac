/*
 * Pairs an arbitrary object with an ImageView in one mutable holder.
 */
package com.draralio.calendar.utils;

import android.widget.ImageView;

public class ItemInfo {
    public Object obj;
    public ImageView dragImgView;
}
