/*
 * Static SQLite access to two databases copied from assets: one queried for almanac and city data,
 * and one holding events. init must run first, because every method uses the handles it opens.
 * Event rows are read through an in-memory map keyed by id. Save, update and delete set a dirty
 * flag, and the next read through preparedCache reloads the whole table. City lookups walk
 * province, city and district rows through their parent ids.
 */
package com.draralio.calendar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralio.calendar.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB {
    private static Logger logger = Logger.getLogger(DB.class);
    private static final String CalendarDBName = "calendar.db";
    private static final String EventDBName = "event.db";

    static private SQLiteDatabase calDb;
    static private SQLiteDatabase eventDb;
    private static final String EventTableName = "event";

    /**
     * SQLiteDatabase.insert returns -1 on failure, so only a real row id is written back into ei.
     * The cache is marked dirty before the insert, even when it fails.
     */
    public static boolean saveEventInfo(EventInfo ei) {
        needUpdateCacheEventInfo = true;
        long id = eventDb.insert(EventTableName, null, ei.toContentValues());
        if (id > -1)
            ei.id = id;
        return id > -1;
    }

    /**
     * Matches on ei.id; returns true when at least one row changed.
     */
    public static boolean updateEventInfo(EventInfo ei) {
        needUpdateCacheEventInfo = true;
        return eventDb.update(EventTableName, ei.toContentValues(), "id=?", new String[] { String.valueOf(ei.id) }) > 0;
    }

    public static boolean deleteEvent(long id) {
        needUpdateCacheEventInfo = true;
        return eventDb.delete(EventTableName, "id=?", new String[] { String.valueOf(id) }) > 0;
    }

    /**
     * needUpdateCacheEventInfo forces a reload on the next read. eventTableEmpty is set when a
     * load finds no rows and stops further loads until a write sets the dirty flag.
     */
    private static boolean needUpdateCacheEventInfo = false;
    private static Map<Long, EventInfo> cachedEventInfo;
    private static boolean eventTableEmpty = false;

    /**
     * The list is new, but its EventInfo objects are the cached ones. Changing a field therefore
     * changes the cache until the next reload. An empty table gives an empty list.
     */
    public static List<EventInfo> getAllEventInfo() {
        preparedCache();
        return cachedEventInfo == null ? Collections.<EventInfo> emptyList() : new ArrayList<EventInfo>(cachedEventInfo.values());
    }

    /**
     * Returns null when the id is unknown or the table is empty.
     */
    public static EventInfo getEventInfo(long id) {
        preparedCache();
        return cachedEventInfo == null ? null : cachedEventInfo.get(id);
    }

    /**
     * A dirty cache is reloaded first. After that, a missing map is loaded unless the table was
     * last seen empty. So after a dirty reload finds no rows, the map stays null and the second
     * check does not query again.
     */
    private static void preparedCache() {
        if (needUpdateCacheEventInfo) {
            cachedEventInfo = loadAllEventInfo();
            needUpdateCacheEventInfo = false;
        }
        if (cachedEventInfo == null && !eventTableEmpty) {
            cachedEventInfo = loadAllEventInfo();
        }
    }

    /**
     * Returns null, not an empty map, when the table has no rows, and sets eventTableEmpty. Column
     * indexes are looked up once; if rows share an id, the last one stays in the map.
     */
    private static Map<Long, EventInfo> loadAllEventInfo() {
        String sql = "select * from " + EventTableName;
        Cursor cur = eventDb.rawQuery(sql, null);
        int n = cur.getCount();
        if (n <= 0) {
            eventTableEmpty = true;
            logger.info("event table is empty");
            cur.close();
            return null;
        }
        logger.info("event table count %s", n);
        int id = cur.getColumnIndex("id");
        int title = cur.getColumnIndex("title");
        int type = cur.getColumnIndex("type");
        int whole = cur.getColumnIndex("whole");
        int startdate = cur.getColumnIndex("startdate");
        int startdt = cur.getColumnIndex("startdt");
        int enddate = cur.getColumnIndex("enddate");
        int enddt = cur.getColumnIndex("enddt");
        int notice = cur.getColumnIndex("notice");
        int repeat = cur.getColumnIndex("repeat");
        int notes = cur.getColumnIndex("notes");
        int address = cur.getColumnIndex("address");
        int important = cur.getColumnIndex("important");
        int done = cur.getColumnIndex("done");
        int notifyTime = cur.getColumnIndex("notifyTime");
        cur.moveToFirst();
        Map<Long, EventInfo> map = new HashMap<Long, EventInfo>();
        while (!cur.isAfterLast()) {
            EventInfo ei = new EventInfo();
            ei.id = cur.getLong(id);
            ei.title = cur.getString(title);
            ei.type = cur.getInt(type);
            ei.whole = cur.getInt(whole);
            ei.startdate = cur.getLong(startdate);
            ei.startdt = cur.getLong(startdt);
            ei.enddate = cur.getLong(enddate);
            ei.enddt = cur.getLong(enddt);
            ei.notice = cur.getInt(notice);
            ei.repeat = cur.getInt(repeat);
            ei.notes = cur.getString(notes);
            ei.address = cur.getString(address);
            ei.important = cur.getInt(important);
            ei.done = cur.getInt(done);
            ei.notifyTime = cur.getLong(notifyTime);
            map.put(ei.id, ei);

            cur.moveToNext();
        }
        cur.close();
        return map;
    }

    /**
     * Reads only the first row for the date; columns yi and ji go into should and avoid. Returns
     * null when no row matches.
     */
    public static AlmanacInfo findAlmanacInfo(String date) {
        String sql = "select * from almanac where [date]=?";
        Cursor cur = calDb.rawQuery(sql, new String[] { date });
        int c = cur.getCount();
        if (c <= 0) {
            cur.close();
            return null;
        }
        cur.moveToFirst();
        AlmanacInfo ai = new AlmanacInfo();
        ai.date = date;
        ai.should = cur.getString(cur.getColumnIndex("yi"));
        ai.avoid = cur.getString(cur.getColumnIndex("ji"));

        ai.chong = cur.getString(cur.getColumnIndex("chong"));
        ai.sha = cur.getString(cur.getColumnIndex("sha"));
        ai.taishen = cur.getString(cur.getColumnIndex("taishen"));
        ai.wuxing = cur.getString(cur.getColumnIndex("wuxing"));
        ai.xi = cur.getLong(cur.getColumnIndex("xi"));
        ai.cai = cur.getLong(cur.getColumnIndex("cai"));
        ai.jixiong = cur.getInt(cur.getColumnIndex("jixiong"));
        cur.close();
        return ai;
    }

    /**
     * All three arguments must be non-null. One trailing 市 is dropped from province and city, and
     * one 区 from dist. The province is looked up at level 1 under parent 0, the city at level 2
     * under the province's city_id, and the district at level 3 under the city's id. The code of
     * the deepest match is returned: province and city found but no district gives the city's
     * code, and no province gives null.
     */
    public static String findCityCode(String province, String city, String dist) {
        if (province.endsWith("市")) {
            province = province.substring(0, province.length() - 1);
        }
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        if (dist.endsWith("区"))
            dist = dist.substring(0, dist.length() - 1);
        String[] info = queryCityInfo(province, "0", "1");
        String code = null;
        if (info != null) {
            code = info[1];
            info = queryCityInfo(city, info[0], "2");
            if (info != null) {
                code = info[1];
                info = queryCityInfo(dist, info[0], "3");
                if (info != null) {
                    code = info[1];
                }
            }
        }
        return code;
    }

    /**
     * cons must be name, parent_id and clevel in that order to fill the three placeholders;
     * returns city_id and city_code of the first matching row, or null.
     */
    private static String[] queryCityInfo(String... cons) {
        String sql = "select city_id,city_code from city where city_name=? and parent_id=? and clevel=?";
        Cursor cur = calDb.rawQuery(sql, cons);
        int c = cur.getCount();
        if (c <= 0) {
            cur.close();
            return null;
        }
        cur.moveToFirst();
        String[] ss = {cur.getString(cur.getColumnIndex("city_id")), cur.getString(cur.getColumnIndex("city_code")) };
        cur.close();
        return ss;
    }

    /**
     * text is matched as a prefix of city_name, pinyin or first_py, and any % or _ in text acts as
     * a LIKE wildcard. Rows lacking a name or code are excluded. Each element is a name and code
     * pair; no match returns the immutable empty list.
     */
    public static List<String[]> queryCity(String text) {
        String sql = "select city_name,city_code from city where (city_name like ? or pinyin like ? or first_py like ?) and "
                + "city_name is not null and city_code is not null";
        Cursor cur = calDb.rawQuery(sql, new String[] { text + "%", text + "%", text + "%" });
        int n = cur.getCount();
        if (n <= 0) {
            cur.close();
            return Collections.emptyList();
        }
        List<String[]> list = new ArrayList<String[]>(n);
        cur.moveToFirst();
        int name = cur.getColumnIndex("city_name");
        int code = cur.getColumnIndex("city_code");
        // The count check above guarantees a first row for this do-while.
        do {
            String[] sa = { cur.getString(name), cur.getString(code) };
            list.add(sa);
            cur.moveToNext();
        }
        while (!cur.isAfterLast());
        cur.close();
        return list;
    }

    /**
     * Returns the name from the first row with this code, or null.
     */
    public static String queryCityName(String code) {
        String sql = "select city_name from city where city_code=?";
        Cursor cur = calDb.rawQuery(sql, new String[] { code });
        if (cur.getCount() <= 0) {
            cur.close();
            return null;
        }
        cur.moveToFirst();
        String s = cur.getString(cur.getColumnIndex("city_name"));
        cur.close();
        return s;
    }

    /**
     * Any failure is logged and swallowed, which leaves the failed handle and any handle after it
     * unset. If the calendar database fails, the event database is not opened.
     */
    public static void init(Context context) {
        try {
            calDb = SQLiteDatabase.openOrCreateDatabase(copyDbFile(context, CalendarDBName), null);
            eventDb = SQLiteDatabase.openOrCreateDatabase(copyDbFile(context, EventDBName), null);
            logger.info("初始数据库完毕");
        } catch (Exception e) {
            logger.error("初始化数据库异常", e);
        }
    }

    // 首次使用时把assets中的数据库文件复制到files目录
    private static File copyDbFile(Context context, String dbFileName) throws Exception {
        File filesDir = context.getFilesDir();
        File dbFile = new File(filesDir, dbFileName);
        // Copies only when the file is missing, so a changed asset never replaces an existing
        // copy. The copy is written aside and renamed once complete, so a copy that fails or is
        // killed partway leaves no database file and is made again on the next start.
        if (!dbFile.exists()) {
            File partFile = new File(filesDir, dbFileName + ".part");
            // An asset that cannot be opened throws up to init, which logs it.
            InputStream is = context.getAssets().open(dbFileName);
            OutputStream os = new FileOutputStream(partFile);

            try {
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[1024];
                int len;
                while (true) {
                    len = is.read(buf);
                    if (len == -1)
                        break;
                    os.write(buf, 0, len);
                }
                os.flush();
            } finally {
                os.close();
                is.close();
            }
            if (!partFile.renameTo(dbFile))
                throw new IOException("cannot rename " + partFile);
        }
        return dbFile;
    }
}
