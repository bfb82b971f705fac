package com.draralio.calendar.widgets;

/**
 * Takes the vertical drags TouchableFrameLayout steals, to switch between month and week.
 */
public interface SwitchViewTypeHandler {

	void scrollByForSwitchViewType(int by);

	void adaptScreenForSwitchViewType(int velocity);
}
