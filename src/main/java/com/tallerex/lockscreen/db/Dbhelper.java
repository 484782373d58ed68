/*
 * Keeps the app's SQLite store for notifications, blacklisted apps and wallpaper images behind one
 * shared object. getInstance builds it once, and its constructor opens a writable database through
 * the nested open helper. That helper creates the three tables from Tables on first use and
 * rebuilds only the notification table when the version changes. Each table has insert, update or
 * delete calls that build ContentValues or a where string, plus a query method that walks a cursor
 * into model objects. The get methods are thin filters over those query methods.
 */
package com.tallerex.lockscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.model.NotificationFactory;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class Dbhelper extends ContextWrapper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
     * which drops and recreates the notification table and loses its rows.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String DATABASE_NAME = "lockscreen1.db";

    /**
     * Opened once in the constructor and shared by every data method; nothing in this class closes
     * it.
     */
    private SQLiteDatabase mDb;

    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile Dbhelper mDbHelper = null;

    public Dbhelper(Context context) {
        super(context);
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // Getting the writable database here runs onCreate or onUpgrade synchronously, so the
        // first getInstance call does disk work on the calling thread.
        mDb = dbHelper.getWritableDatabase();
    }

    /**
     * Only the context passed on the first call is kept; later callers get the same instance
     * whatever context they pass. The outer null check skips locking once the instance exists, and
     * the inner check stops two threads that both passed the outer one from building it twice.
     */
    public static Dbhelper getInstance(Context context) {
        if (mDbHelper == null) {
            synchronized (Dbhelper.class) {
                if (mDbHelper == null)
                    mDbHelper = new Dbhelper(context);
            }
        }

        return mDbHelper;
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        Context mContext;

        public DatabaseHelper(Context context) {
            // The Dbhelper itself is passed as the context, so the database file is resolved
            // through the context it wraps.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.NOTIFICATION.QUERY_CREATE_TABLE);
            db.execSQL(Tables.BLACKLIST.QUERY_CREATE_TABLE);
            db.execSQL(Tables.WALLPAPER.QUERY_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 stored the notification content as REAL; the table is made again with TEXT.
            db.execSQL(Tables.NOTIFICATION.QUERY_DROP_TABLE);
            db.execSQL(Tables.NOTIFICATION.QUERY_CREATE_TABLE);
        }
    }

    /**
     * Stores the selected flag as 1 or 0 without clearing other rows, so inserting a selected
     * image can leave two rows marked until updateSelectedWallpaper runs. Returns the new row id,
     * or -1 if the insert fails.
     */
    public long insertWallpapperInfo(ImageInfo info) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(Tables.WALLPAPER.PATH, info.getImagePath());
        values.put(Tables.WALLPAPER.SELECTED, info.isSelected()?1:0);
        result = mDb.insert(Tables.WALLPAPER.TABLE, null, values);
        return result;
    }

    public List<ImageInfo> getAllWallpaper() {
        return queryWallpaperTbl(null);
    }

    /**
     * return selected wallpaper
     * @return selected wallpaper or null in the case no data in database
     */
    public ImageInfo getSelectedWallpaper() {
        ImageInfo info = null;
        try {
            // Rows come back in ascending id order, so if several are marked the oldest one wins.
            // An empty list makes get(0) throw, and the catch turns that into the null return.
            info = queryWallpaperTbl(Tables.WALLPAPER.SELECTED + "=1").get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public void updateSelectedWallpaper(ImageInfo info) {
        // Clearing every row first leaves at most one row selected. Example: with rows 3
        // (selected) and 7, passing row 7 with isSelected true sets row 3 to 0 and then row 7 to
        // 1. If info.isSelected() is false, no row stays selected.
        updateUnselectedWallpaper(info);
        ContentValues values = new ContentValues();
        values.put(Tables.WALLPAPER.SELECTED, info.isSelected()?1:0);
        mDb.update(Tables.WALLPAPER.TABLE, values, Tables.WALLPAPER._ID + "=" + info.getId(), null);
    }

    /**
     * The where clause is null, so the flag is set to 0 on every row whatever info holds.
     */
    public void updateUnselectedWallpaper(ImageInfo info) {
        ContentValues values = new ContentValues();
        values.put(Tables.WALLPAPER.SELECTED, 0);
        mDb.update(Tables.WALLPAPER.TABLE, values, null, null);
    }

    public void deleteWallpaper(ImageInfo info) {
        // The id is concatenated into the where clause; an id with no matching row deletes
        // nothing.
        mDb.delete(Tables.WALLPAPER.TABLE, Tables.WALLPAPER._ID + "=" + info.getId(), null);
    }

    /**
     * query is a raw where clause with no bound arguments, and null returns every row. Columns are
     * read by index in PROJECT_ALL order, not in the table's create order. A failure partway
     * through is printed, and the rows read so far are returned.
     */
    public List<ImageInfo> queryWallpaperTbl(String query) {
        List<ImageInfo> imgInfos = new ArrayList<ImageInfo>();
        Cursor c = mDb.query(Tables.WALLPAPER.TABLE, Tables.WALLPAPER.PROJECT_ALL,
                        query, null, null, null,
                        Tables.WALLPAPER._ID + " asc");

        try {
            if (c != null && c.moveToFirst()) {
                do {
                    long _id = c.getLong(0);
                    String imgPath = c.getString(1);
                    // Any stored value other than 1 reads as not selected.
                    boolean selected = (c.getInt(2) == 1) ? true : false;

                    ImageInfo imgInfo = new ImageInfo(_id, imgPath, selected);
                    imgInfos.add(imgInfo);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MiscUtils.tryClose(c);
        }
        return imgInfos;
    }

    /**
     * Writes all eight data columns, unlike updateNotification. Returns the new row id, or -1 when
     * the insert fails.
     */
    public long insertNewNotification(NotificationInfo info) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(Tables.NOTIFICATION.PACKAGE_NAME, info.getPackageName());
        values.put(Tables.NOTIFICATION.TITLE, info.getTitle());
        values.put(Tables.NOTIFICATION.CONTENT, info.getContent());
        values.put(Tables.NOTIFICATION.TIME, info.getTime());
        values.put(Tables.NOTIFICATION.NUMBER_NOTIFICATION, info.getCountNotification());
        values.put(Tables.NOTIFICATION.NOTIFICATION_ID, info.getNotificationId());
        values.put(Tables.NOTIFICATION.NOTIFICATION_EXTRA, info.getExtraValue());
        values.put(Tables.NOTIFICATION.NOTIFICATION_TAG, info.getTag());

        result = mDb.insert(Tables.NOTIFICATION.TABLE, null, values);
        return result;
    }

    /**
     * Changes only title, content, time and count on the row matching getId(). Package name,
     * notification id, tag and extra keep their inserted values.
     */
    public void updateNotification(NotificationInfo info) {
        ContentValues values = new ContentValues();
        values.put(Tables.NOTIFICATION.TITLE, info.getTitle());
        values.put(Tables.NOTIFICATION.CONTENT, info.getContent());
        values.put(Tables.NOTIFICATION.TIME, info.getTime());
        values.put(Tables.NOTIFICATION.NUMBER_NOTIFICATION, info.getCountNotification());
        mDb.update(Tables.NOTIFICATION.TABLE, values, Tables.NOTIFICATION._ID + "=" + info.getId(), null);
    }

    public void deleteNotificationAccordingPkg(String packageName) {
        // String.valueOf turns a null package into the text "null", which sqlEscapeString then
        // quotes. A null argument therefore matches only rows holding that literal text. The
        // logged number is the count of rows removed.
        long effect = mDb.delete(Tables.NOTIFICATION.TABLE, Tables.NOTIFICATION.PACKAGE_NAME + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)), null);
        MiscUtils.logResult("DbHelper", "remove callback effect " + effect);
    }

    public void deleteNotificationBefore(long time) {
        // The comparison is strict, so a row whose time equals the argument is kept.
        mDb.delete(Tables.NOTIFICATION.TABLE, Tables.NOTIFICATION.TIME + " < " + time, null);
    }

    public void deleteNotification(long id) {
        mDb.delete(Tables.NOTIFICATION.TABLE, Tables.NOTIFICATION._ID + "=" + id, null);
    }

    public void deleteAllNotification() {
        mDb.delete(Tables.NOTIFICATION.TABLE, null, null);
    }

    public List<NotificationInfo> getAllNotification() {
        return queryNotification(null);
    }

    public NotificationInfo getNotificationAccordingPkgName(String packageName) {
        NotificationInfo result = null;
        try {
            // queryNotification sorts by descending id and ids autoincrement, so get(0) is the
            // most recently inserted row for that package. With no match, the thrown index error
            // is caught and null is returned.
            result = queryNotification(Tables.NOTIFICATION.PACKAGE_NAME + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName))).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public NotificationInfo getNotification(long id) {
        NotificationInfo result = null;
        try {
            // When no row has this id, get(0) throws and the method returns null.
            result = queryNotification(Tables.NOTIFICATION._ID + "=" + id).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Existing rows are not checked, so adding the same package twice stores two rows;
     * deleteBlacklistApp later removes both at once.
     */
    public long insertBlacklist(AppInfo info) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(Tables.BLACKLIST.PACKAGE_NAME, info.getPackageName());
        values.put(Tables.BLACKLIST.LABEL, info.getLabel());

        result = mDb.insert(Tables.BLACKLIST.TABLE, null, values);
        return result;
    }

    public long deleteBlacklistApp(String packageName) {
        // Returns the number of rows deleted, which is 0 when the package was not listed.
        return mDb.delete(Tables.BLACKLIST.TABLE, Tables.BLACKLIST.PACKAGE_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)), null);
    }

    public List<AppInfo> getAllBlacklistApp() {
        return queryBlacklistTbl(null);
    }

    /**
     * Same walk as queryWallpaperTbl, with the oldest id first; errors are printed and the partial
     * list is returned.
     */
    public List<AppInfo> queryBlacklistTbl(String query) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor c = mDb.query(Tables.BLACKLIST.TABLE, Tables.BLACKLIST.PROJECT_ALL,
                query, null, null, null,
                Tables.BLACKLIST._ID + " asc");

        try {
            if (c != null && c.moveToFirst()) {
                do {
                    long _id = c.getLong(0);
                    String packageName = c.getString(1);
                    String label = c.getString(2);
                    AppInfo appInfo = new AppInfo(packageName, label);
                    appInfo.setId(_id);
                    apps.add(appInfo);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MiscUtils.tryClose(c);
        }

        return apps;
    }

    public List<NotificationInfo> queryNotification(String query) {
        List<NotificationInfo> notifications = new ArrayList<NotificationInfo>();
        // Sorting by descending id puts the newest inserts first, which
        // getNotificationAccordingPkgName relies on.
        Cursor c = mDb.query(Tables.NOTIFICATION.TABLE, Tables.NOTIFICATION.PROJECT_ALL,
                query, null, null, null,
                Tables.NOTIFICATION._ID + " desc");

        try {
            if (c != null && c.moveToFirst()) {
                do {
                    long _id = c.getLong(0);
                    String packageName = c.getString(1);
                    String title = c.getString(2);
                    String content = c.getString(3);
                    long time = c.getLong(4);
                    int countNotification = c.getInt(5);
                    int notificationId = c.getInt(6);
                    // Index 7 is the tag and index 8 the extra, matching PROJECT_ALL, although the
                    // create statement places those columns elsewhere.
                    String tag = c.getString(7);
                    String extra= c.getString(8);
                    NotificationInfo notification = new NotificationInfo(_id, packageName, title, content, time);
                    notification.setCountNotification(countNotification);
                    notification.setNotificationId(notificationId);
                    notification.setTag(tag);
                    notification.setExtra(extra);
                    // Each row is passed with this Dbhelper to
                    // NotificationFactory.getNotification, and the object that call returns, not
                    // the raw one, is added to the list.
                    notifications.add(NotificationFactory.getNotification(this, notification));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MiscUtils.tryClose(c);
        }

        return notifications;
    }

}
