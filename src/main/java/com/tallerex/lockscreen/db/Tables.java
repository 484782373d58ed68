/*
 * Holds the table names, column names, read projections and create and drop statements for the
 * three tables that Dbhelper manages. Each nested class implements BaseColumns to get its _ID key
 * column. The PROJECT_ALL arrays fix the column order that Dbhelper's query methods read by
 * position, so any change to an array must go with a matching change to those reads.
 */
package com.tallerex.lockscreen.db;

import android.provider.BaseColumns;

public class Tables {

    public static final class NOTIFICATION implements BaseColumns {

        public static final String TABLE = "NotificationTbl";

        public static final String PACKAGE_NAME = "_package_name";

        public static final String TITLE = "_title";

        public static final String CONTENT = "_content";

        public static final String TIME = "_time";

        public static final String NUMBER_NOTIFICATION = "_count";

        public static final String NOTIFICATION_ID = "_notification_id";

        public static final String NOTIFICATION_TAG = "_tag";

        public static final String NOTIFICATION_EXTRA = "_extra";

        /**
         * This order sets the cursor indexes used in queryNotification, from 0 for the id to 8 for
         * the extra.
         */
        public static final String[] PROJECT_ALL = { _ID, PACKAGE_NAME, TITLE, CONTENT, TIME, NUMBER_NOTIFICATION, NOTIFICATION_ID, NOTIFICATION_TAG, NOTIFICATION_EXTRA };

        /**
         * IF NOT EXISTS turns this into a no-op when the table already exists, which is why
         * onUpgrade drops the table first. AUTOINCREMENT keeps SQLite from reusing ids of deleted
         * rows, so the highest id is always the latest insert.
         */
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " " + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PACKAGE_NAME + " TEXT, "
                + TITLE + " TEXT, "
                + NOTIFICATION_TAG + " TEXT, "
                + NOTIFICATION_EXTRA + " TEXT, "
                + CONTENT + " TEXT, "
                + NUMBER_NOTIFICATION + " INTEGER, "
                + NOTIFICATION_ID + " INTEGER, "
                + TIME + " INTEGER " + ")";

        /**
         * Run by onUpgrade before the create statement; IF EXISTS keeps it from failing when the
         * table is absent.
         */
        public static final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;
    }

    public static final class WALLPAPER implements BaseColumns {

        public static final String TABLE = "WallpaperTbl";

        public static final String PATH = "_path";

        public static final String SELECTED = "_selected";

        /**
         * This order sets indexes 0 to 2 read in queryWallpaperTbl: id, path, then the selected
         * flag.
         */
        public static final String[] PROJECT_ALL = { _ID, PATH, SELECTED };

        public static final String QUERY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " " + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PATH + " TEXT, "
                + NOTIFICATION.TITLE + " TEXT, "
                + SELECTED + " INTEGER " + ")";

        public static final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;
    }

    public static final class BLACKLIST implements BaseColumns {

        public static final String TABLE = "BlacklistTbl";

        public static final String PACKAGE_NAME = "_package_name";

        public static final String LABEL = "_label";

        /**
         * This order sets indexes 0 to 2 read in queryBlacklistTbl: id, package name, then label.
         */
        public static final String[] PROJECT_ALL = { _ID, PACKAGE_NAME, LABEL };

        /**
         * The package column has no unique constraint, so the same package can be stored in more
         * than one row.
         */
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " " + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PACKAGE_NAME + " TEXT, "
                + LABEL + " TEXT " + ")";

        public static final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;
    }

}
