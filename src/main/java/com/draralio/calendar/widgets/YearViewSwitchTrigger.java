/*
 * Callbacks through which YearView hands month taps, vertical drags and their settling to its
 * host.
 */
package com.draralio.calendar.widgets;

import android.graphics.Rect;

public interface YearViewSwitchTrigger {

    void zoomHidden(long date, Rect zoomRectRelativeMainLayout);

    void scrollTopLayer(int offset);

    void autoScrollTopLayer(boolean expand);
}
