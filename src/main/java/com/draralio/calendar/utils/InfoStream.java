package com.draralio.calendar.utils;

/**
 * An entry of the information stream (CommonConfig.infostream); no field is read yet.
 */
public class InfoStream {
}
