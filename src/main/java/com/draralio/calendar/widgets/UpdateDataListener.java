/*
 * Single-method refresh callback, implemented by WeatherCard to refill its weather display.
 */
package com.draralio.calendar.widgets;

public interface UpdateDataListener {
	void updateData();
}
