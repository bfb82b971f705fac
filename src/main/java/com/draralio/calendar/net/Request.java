/*
 * Request envelope serialized by Gson. It holds device info, with OS type and version filled in by
 * default, and a free-form data map that DataMgr fills with "modules" and "weather_city".
 */
package com.draralio.calendar.net;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public static class DeviceInfo {
		public String uuid;
		public String channel;
		public String os_type = "android";
		public String os_version = Build.VERSION.RELEASE;
		public String app_version;
		public String identifier;
	}

	public DeviceInfo device_info = new DeviceInfo();
	public Map<String, Object> data = new HashMap<String, Object>();
}
