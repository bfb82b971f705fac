package com.draralio.calendar.utils;

/**
 * An entry of the graphic links (CommonConfig.graphiclink); no field is read yet.
 */
public class GraphicLink {
}
