package com.draralio.calendar.utils;

import android.content.SharedPreferences;

/**
 * <p>
 * 本类实现了使用 SharedPreferences 进行编程变量的保存功能，但结合编程的习惯，对 SharedPedrences
 * 中对数据的读写进行了进一步的封装，并提供了新的方式用作多个数据的批量读写，方便进行扩展，以及处理一些共性逻辑。
 * </p>
 * <p>
 * 使用方法如下：
 * 
 * <pre>
 * SharedPreferences pref = ...;
 * VarStore store = VarStore.createInstance(pref);
 * VarStore.getInstance(); // 在需要实用的时候拿到这个实例
 * 
 * // 先看数据中是否存在这个数据
 * if(store.has(KEY)) {
 * 	// 通过调用getXxx 来得到值
 * 	String val = store.getString(KEY, "Defautl-Value");
 * 	...
 * } else {
 * 	// 批量读写，概念与数据库中的事务处理相似
 * 	store.edit(new VarStore.VarEdit() {
 * 		@Override
 * 		public void edit(VarStore store) {
 * 			// 其实当前对象就是在 edit 里面传递的本对象，但 VarEdit 使用了缓存的编辑器，
 * 			// 从而只会在进入这个方法的时候去获取编辑器，在方法结束时写入内容到本地，这样就可以
 * 			// 避免多次频繁访问磁盘 IO 了，有效的提高性能。
 * 			// 如在循环中有大量的对变量的读写时，最好放到本方法来执行。
 * 			
 * 			store.setString(KEY, "ABCDEFG");
 * 		}
 * 	});
 * }
 * 
 * </pre>
 * 
 * </p>
 * <p>
 * 本类使用了单例模式，因此整个程序只需要，在 Applicaiton 中使用 VarStore.createInstance()
 * 本类即可，其后就可以在其他地方 VarStore.getInstance() 就可以获取本类
 * </p>
 *
 */
public class VarStore {
	private static Logger logger = Logger.getLogger(VarStore.class);

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * True only while edit() runs. Every setter checks it, so writes happen only inside an edit
	 * block.
	 */
	private boolean editFlag = false;

	private static VarStore instance;

	// 常用的下列对象
	public static final String Key_SplashArray = "SplashArray";
	public static final String Key_AddShortCut = "AddShortCut"; //是否添加编码到桌面
	public static final String Key_ThemeColor = "ThemeColor";	
	public static final String Key_LocaleGps = "LocaleGps";
	public static final String Key_LocaleList = "LocaleList";
	public static final String Key_RemainIndex = "ReaminIndex";
	public static final String Key_NavigatorLastInfo = "NavigatorLastInfo";
	public static final String Key_ShowCards = "ShowCards";
	public static final String Key_UID = "UID";
	public static final String Key_VersionName = "VersionName";
	public static final String Key_Mobile = "Mobile"; // 手机号码

	public static final String Key_CarBanInfo = "CarBanInfo";
	public static final String Key_LotteryLastInfo = "LotteryLastInfo";
	public static final String Key_FirstDayOfWeek = "FirstDayOfWeek";
	public static final String Key_DefaultCalendarViewType = "DefaultCalendarViewType";
	public static final String Key_AutoSubscribeNews = "AutoSubscribeNews";
	public static final String Key_AutoSubscribeCard = "AutoSubscribeCard";
	public static final String key_SubscribeNewsCatagories = "SubscribeNewsCatagories";

	//优化程序用的字段。缓存用
	public static final String Key_LastDownloadDateTime = "LastDownloadDateTime";	// 列表项
	public static final String Key_NewsLastInfo = "NewsLastInfo";
	public static final String Key_NewsCategoryLastInfo = "NewsCategoryLastInfo";
	public static final String Key_JokeLastInfo = "JokeLastInfo";//笑话JSON 保存
	public static final String Key_WorkOrRestInfo = "WorkOrRestInfo";//休息JSON 保存
	public static final String Key_HasSubscribeCardId = "HasSubscribeCardId";//已经订阅的cardId
	public static final String Key_NotSubscribeCardId = "NotSubscribeCardId";//没有订阅的cardId

	public static final String Key_SplashNowTime = "SplashNowTime";//当前更新时间
	/**
	 * SharedPreferences 实际封装，用来更好的代码风格。
	 *
	 */
	public static interface VarEdit {
		public void edit(VarStore store);
	}

	/**
	 * 构造器
	 * 
	 * @param sharedPreferences
	 *            - 使用哪一个 SharedPreferences
	 */
	private VarStore(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * 创建实例，使用懒加载的方法
	 * 
	 * @param sharedPreferences
	 *            - 参见 VarStore(SharedPreferences)
	 */
	public static VarStore createInstance(SharedPreferences sharedPreferences) {
		// The first call wins; the SharedPreferences passed in later calls are ignored.
		if (instance == null) {
			instance = new VarStore(sharedPreferences);
		}

		return instance;
	}

	/**
	 * 获得创建好的实例
	 */
	public static VarStore getInstance() {
		// Null until createInstance has been called.
		return instance;
	}

	/**
	 * 事务处理，如果只读数据的，则不需要使用本方法
	 */
	public synchronized void edit(VarEdit ve) {
		// A new editor for each edit block. It is committed once, after ve.edit returns, so all
		// puts land in one synchronous write. If ve.edit throws, commit is not reached, and the
		// block still ends, so later setters outside edit() throw again.
		editor = sharedPreferences.edit();
		editFlag = true;
		try {
			ve.edit(this);
			editor.commit();
		} finally {
			editFlag = false;
		}
	}

	private void checkEditFlag() {
		if (!editFlag) {
			// Thrown when a setter is called outside edit().
			throw new RuntimeException("check edid flag fail.");
		}
	}

	/**
	 * 注册变量变更监听器
	 */
	public void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener lis) {
		sharedPreferences.registerOnSharedPreferenceChangeListener(lis);
	}

	/**
	 * 移出变量
	 */
	public void clear(String... names) {
		// Uses its own editor and commits at once, independent of any edit() block.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (String name : names) {
			editor.remove(name);
		}
		editor.commit();
	}

	/**
	 * 检查 key 对应的变量是否存在
	 */
	public boolean has(String key) {
		return sharedPreferences.contains(key);
	}

	/**
	 * 设置字符串，会在方法结束的时提交数据
	 */
	public void setString(String key, String val) {
		checkEditFlag();
		editor.putString(key, val);
	}

	/**
	 * 获取字符串
	 */
	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * 设置字符串数组，内部使用了逗号进行拼接
	 */
	public void setStringArray(String key, String[] tags) {
		// Joined with ",,"; ["a", "b"] is stored as "a,,b". A tag that itself contains ",," comes
		// back as separate tags.
		StringBuilder buf = new StringBuilder(tags.length * 10);
		for (String tag : tags) {
			if (buf.length() > 0)
				buf.append(",,");

			buf.append(tag);
		}
		// The check comes after the join, so a call outside edit() still throws before anything is
		// stored.
		checkEditFlag();
		editor.putString(key, buf.toString());
	}

	/**
	 * 获取字符串数组
	 */
	public String[] getStringArray(String key) {
		String[] sa = null;
		String s = sharedPreferences.getString(key, null);
		if (s != null) {
			sa = s.split(",,");
			// "".split gives [""], so an empty stored array reads back as length 0. A missing key
			// returns null.
			if (sa.length == 1 && sa[0].length() == 0) {
				sa = new String[0];
			}
		}

		return sa;
	}

	/**
	 * 获取整形
	 */
	public int getInt(String key, int defVal) {
		return sharedPreferences.getInt(key, defVal);
	}

	/**
	 * 保存整形
	 */
	public void setInt(String key, int val) {
		checkEditFlag();
		editor.putInt(key, val);
	}

	/**
	 * 获取长整形
	 */
	public long getLong(String key, long defVal) {
		return sharedPreferences.getLong(key, defVal);
	}

	/**
	 * 保存长整形
	 */
	public void setLong(String key, long val) {
		checkEditFlag();
		editor.putLong(key, val);
	}

	/**
	 * 获得布尔类型
	 */
	public boolean getBoolean(String key, boolean defVal) {
		return sharedPreferences.getBoolean(key, defVal);
	}

	/**
	 * 保存布尔类型
	 */
	public void setBoolean(String key, boolean val) {
		checkEditFlag();
		editor.putBoolean(key, val);
	}

}
