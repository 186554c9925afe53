package com.obtalia.reloaded.bugreport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A crash, kept in a small SQLite table until the crash-report server accepts it. A bug is locked
 * while a report run sends it, so getAll leaves it out.
 */
public class Bug {

    // The platformId the crash-report server is sent for this library's platform, Android.
    private static final int PLATFORM_ANDROID = 1;

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private long id = -1;
    private int appId;
    private int platformId;
    private String osVersion;
    private String packageName;
    private String deviceBrand;
    private String deviceModel;
    private String deviceInfo;
    private String className;
    private String threadName;
    private String crashMessage;
    private String stacktrace;
    private String dateCollected;
    private String accounts;

    private Bug() {
    }

    public static Bug build(Context context, Class<?> cls, Thread thread, Throwable ex, int appId) {
        Bug bug = new Bug();
        bug.appId = appId;
        bug.platformId = PLATFORM_ANDROID;
        bug.osVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        bug.packageName = context.getPackageName();
        bug.deviceBrand = Build.BRAND;
        bug.deviceModel = Build.MODEL;
        bug.deviceInfo = getDeviceInfo(context);
        bug.className = cls.getName();
        bug.threadName = thread.getName();
        bug.crashMessage = String.valueOf(ex);
        StringWriter trace = new StringWriter();
        PrintWriter writer = new PrintWriter(trace);
        ex.printStackTrace(writer);
        writer.flush();
        bug.stacktrace = trace.toString();
        bug.dateCollected = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
        bug.accounts = getAccounts(context);
        return bug;
    }

    private static String getDeviceInfo(Context context) {
        String info = "Manufacturer: " + Build.MANUFACTURER
                + "\nProduct: " + Build.PRODUCT
                + "\nDevice: " + Build.DEVICE
                + "\nHardware: " + Build.HARDWARE
                + "\nBuild: " + Build.DISPLAY
                + "\nFingerprint: " + Build.FINGERPRINT;
        try {
            PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info += "\nApp version: " + app.versionName + " (" + app.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            info += "\nApp version: unknown";
        }
        return info;
    }

    /**
     * The accounts the app may see, as "name (type)" separated by ", "; empty when none or when
     * the app may not read them.
     */
    private static String getAccounts(Context context) {
        StringBuilder text = new StringBuilder();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (text.length() > 0)
                    text.append(", ");
                text.append(account.name).append(" (").append(account.type).append(")");
            }
        } catch (RuntimeException e) {
            // No GET_ACCOUNTS permission, or no account service: the report goes without accounts.
        }
        return text.toString();
    }

    public void insert(Context context) {
        BugDatabase helper = new BugDatabase(context);
        try {
            ContentValues values = new ContentValues();
            values.put(BugDatabase.COL_APP_ID, appId);
            values.put(BugDatabase.COL_PLATFORM_ID, platformId);
            values.put(BugDatabase.COL_OS_VERSION, osVersion);
            values.put(BugDatabase.COL_PACKAGE_NAME, packageName);
            values.put(BugDatabase.COL_DEVICE_BRAND, deviceBrand);
            values.put(BugDatabase.COL_DEVICE_MODEL, deviceModel);
            values.put(BugDatabase.COL_DEVICE_INFO, deviceInfo);
            values.put(BugDatabase.COL_CLASS_NAME, className);
            values.put(BugDatabase.COL_THREAD_NAME, threadName);
            values.put(BugDatabase.COL_CRASH_MESSAGE, crashMessage);
            values.put(BugDatabase.COL_STACKTRACE, stacktrace);
            values.put(BugDatabase.COL_DATE_COLLECTED, dateCollected);
            values.put(BugDatabase.COL_ACCOUNTS, accounts);
            values.put(BugDatabase.COL_LOCKED, 0);
            // -1 when the row could not be written, as before insert.
            id = helper.getWritableDatabase().insert(BugDatabase.TABLE, null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * The stored bug with this id, or null.
     */
    public static Bug get(Context context, long id) {
        BugDatabase helper = new BugDatabase(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query(BugDatabase.TABLE, null,
                    BugDatabase.COL_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
            try {
                return cursor.moveToFirst() ? fromCursor(cursor) : null;
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * The stored bugs no report run holds locked, oldest first.
     */
    public static ArrayList<Bug> getAll(Context context) {
        ArrayList<Bug> bugs = new ArrayList<Bug>();
        BugDatabase helper = new BugDatabase(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query(BugDatabase.TABLE, null,
                    BugDatabase.COL_LOCKED + " = ?", new String[] { "0" }, null, null, BugDatabase.COL_ID);
            try {
                while (cursor.moveToNext()) {
                    bugs.add(fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return bugs;
    }

    /**
     * Locks or unlocks every stored bug; true when some bug changed.
     */
    public static boolean lockAll(Context context, boolean lock) {
        ContentValues values = new ContentValues();
        values.put(BugDatabase.COL_LOCKED, lock ? 1 : 0);
        BugDatabase helper = new BugDatabase(context);
        try {
            return helper.getWritableDatabase().update(BugDatabase.TABLE, values,
                    BugDatabase.COL_LOCKED + " != ?", new String[] { lock ? "1" : "0" }) > 0;
        } finally {
            helper.close();
        }
    }

    public boolean delete(Context context) {
        BugDatabase helper = new BugDatabase(context);
        try {
            return helper.getWritableDatabase().delete(BugDatabase.TABLE,
                    BugDatabase.COL_ID + " = ?", new String[] { String.valueOf(id) }) > 0;
        } finally {
            helper.close();
        }
    }

    public boolean unlock(Context context) {
        ContentValues values = new ContentValues();
        values.put(BugDatabase.COL_LOCKED, 0);
        BugDatabase helper = new BugDatabase(context);
        try {
            return helper.getWritableDatabase().update(BugDatabase.TABLE, values,
                    BugDatabase.COL_ID + " = ?", new String[] { String.valueOf(id) }) > 0;
        } finally {
            helper.close();
        }
    }

    private static Bug fromCursor(Cursor cursor) {
        Bug bug = new Bug();
        bug.id = cursor.getLong(cursor.getColumnIndexOrThrow(BugDatabase.COL_ID));
        bug.appId = cursor.getInt(cursor.getColumnIndexOrThrow(BugDatabase.COL_APP_ID));
        bug.platformId = cursor.getInt(cursor.getColumnIndexOrThrow(BugDatabase.COL_PLATFORM_ID));
        bug.osVersion = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_OS_VERSION));
        bug.packageName = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_PACKAGE_NAME));
        bug.deviceBrand = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_DEVICE_BRAND));
        bug.deviceModel = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_DEVICE_MODEL));
        bug.deviceInfo = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_DEVICE_INFO));
        bug.className = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_CLASS_NAME));
        bug.threadName = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_THREAD_NAME));
        bug.crashMessage = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_CRASH_MESSAGE));
        bug.stacktrace = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_STACKTRACE));
        bug.dateCollected = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_DATE_COLLECTED));
        bug.accounts = cursor.getString(cursor.getColumnIndexOrThrow(BugDatabase.COL_ACCOUNTS));
        return bug;
    }

    public long getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getClassName() {
        return className;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getCrashMessage() {
        return crashMessage;
    }

    public String getStacktrace() {
        return stacktrace;
    }

    public String getDateCollected() {
        return dateCollected;
    }

    public String getAccounts() {
        return accounts;
    }

    /**
     * The crash as the text of a report e-mail.
     */
    @Override
    public String toString() {
        return "Date: " + dateCollected
                + "\nApp ID: " + appId
                + "\nPackage: " + packageName
                + "\nPlatform ID: " + platformId
                + "\nOS version: " + osVersion
                + "\nBrand: " + deviceBrand
                + "\nModel: " + deviceModel
                + "\n" + deviceInfo
                + "\nAccounts: " + accounts
                + "\nClass: " + className
                + "\nThread: " + threadName
                + "\nMessage: " + crashMessage
                + "\n\nStacktrace:\n" + stacktrace;
    }

    private static class BugDatabase extends SQLiteOpenHelper {

        private static final String NAME = "bugreport.db";
        private static final int VERSION = 1;

        static final String TABLE = "bugs";
        static final String COL_ID = "_id";
        static final String COL_APP_ID = "app_id";
        static final String COL_PLATFORM_ID = "platform_id";
        static final String COL_OS_VERSION = "os_version";
        static final String COL_PACKAGE_NAME = "package_name";
        static final String COL_DEVICE_BRAND = "device_brand";
        static final String COL_DEVICE_MODEL = "device_model";
        static final String COL_DEVICE_INFO = "device_info";
        static final String COL_CLASS_NAME = "class_name";
        static final String COL_THREAD_NAME = "thread_name";
        static final String COL_CRASH_MESSAGE = "crash_message";
        static final String COL_STACKTRACE = "stacktrace";
        static final String COL_DATE_COLLECTED = "date_collected";
        static final String COL_ACCOUNTS = "accounts";
        static final String COL_LOCKED = "locked";

        // Locks belong to the report runs of one process: the first open in a process releases
        // those a dead process left, so its bugs are sent again.
        private static boolean sStaleLocksReleased;

        BugDatabase(Context context) {
            super(context.getApplicationContext() != null ? context.getApplicationContext() : context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_APP_ID + " INTEGER NOT NULL, "
                    + COL_PLATFORM_ID + " INTEGER NOT NULL, "
                    + COL_OS_VERSION + " TEXT, "
                    + COL_PACKAGE_NAME + " TEXT, "
                    + COL_DEVICE_BRAND + " TEXT, "
                    + COL_DEVICE_MODEL + " TEXT, "
                    + COL_DEVICE_INFO + " TEXT, "
                    + COL_CLASS_NAME + " TEXT, "
                    + COL_THREAD_NAME + " TEXT, "
                    + COL_CRASH_MESSAGE + " TEXT, "
                    + COL_STACKTRACE + " TEXT, "
                    + COL_DATE_COLLECTED + " TEXT, "
                    + COL_ACCOUNTS + " TEXT, "
                    + COL_LOCKED + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            synchronized (BugDatabase.class) {
                if (!sStaleLocksReleased && !db.isReadOnly()) {
                    ContentValues values = new ContentValues();
                    values.put(COL_LOCKED, 0);
                    db.update(TABLE, values, null, null);
                    sStaleLocksReleased = true;
                }
            }
        }
    }
}
