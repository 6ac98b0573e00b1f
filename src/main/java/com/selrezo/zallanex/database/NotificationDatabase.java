/*
 * Stores notification hook records in one SQLite table and reads them back as NotificationHookData
 * objects. A DatabaseHelper creates the table. openRead and openWrite reference-count a single
 * static SQLiteDatabase handle, and close releases it once the count returns to zero.
 * insertNotification, getAllNotifications and deleteNotifications all use that static handle, so
 * each must run between an open and its close. The event enum is stored by name and mapped back
 * with valueOf, and each row's _id travels with the object so the row can later be deleted.
 */
package com.selrezo.zallanex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.selrezo.zallanex.model.NotificationHookData;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.ArrayList;

/**
 * Singleton over one shared SQLiteDatabase. Callers must call initializeInstance once, then pair
 * every openRead/openWrite with a close.
 */
public class NotificationDatabase {

    private static final String TAG = "a";
    private static NotificationDatabase instance;
    /**
     * Assigned only when openCount goes from 0 to 1, so the handle from the first open is the one
     * every later caller shares until the last close.
     */
    private static SQLiteDatabase database;
    private static DatabaseHelper helper;
    /**
     * Counts open calls not yet matched by close. For example, openRead then openWrite makes it 2;
     * the first close leaves it at 1 and keeps the handle, and the second close brings it to 0 and
     * closes the handle.
     */
    private int openCount = 0;

    /**
     * Throws IllegalStateException until initializeInstance has run.
     */
    public static synchronized NotificationDatabase getInstance() {

        if (instance == null) {
            throw new IllegalStateException(NotificationDatabase.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Repeated calls do nothing, so the helper is built only from the first call's context.
     */
    public static synchronized void initializeInstance(Context context) {

        if (null == instance) {
            instance = new NotificationDatabase();
            helper = new DatabaseHelper(context);
        }
    }

    /**
     * Builds an IN clause from the ids joined by commas; for example, [3, 7] becomes "_id in
     * (3,7)". The number of rows actually removed is only logged.
     */
    public void deleteNotifications(ArrayList<Long> list) {
        int deletedCount = database.delete(DatabaseHelper.TABLE_NOTIFICATION_DATA, DatabaseHelper.ROWID + " in (" +
                TextUtils.join(",", list)
                + ")", null);
        CrashlyticsLogger.logInfo(TAG, deletedCount + " removed: " +
                TextUtils.join(",", list));
    }

    /**
     * Only the close that brings the count to zero closes the shared handle; any other close just
     * logs how many opens remain.
     */
    public synchronized void close() {

        if (--openCount == 0) {
            CrashlyticsLogger.logWarning(TAG, "closing db");
            database.close();
        } else {
            CrashlyticsLogger.logWarning(TAG, "not closing db. Open connections: " + openCount);
        }
    }


    /**
     * Reads every row by cursor position and builds one NotificationHookData per row. When the
     * cursor is null or the table is empty, it returns null rather than an empty list, so callers
     * must check for null.
     */
    public ArrayList<NotificationHookData> getAllNotifications() {
        ArrayList<NotificationHookData> notifications = new ArrayList<>();
        Cursor cursor = database.query(DatabaseHelper.TABLE_NOTIFICATION_DATA, null,
                null, null, null, null, null);

        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                NotificationHookData.HookEventName eventName;
                try {
                    eventName = NotificationHookData.HookEventName.valueOf(
                            cursor.getString(
                                    cursor.getColumnIndex(DatabaseHelper.HOOK_EVENT_NAME)));
                } catch (IllegalArgumentException exception) {
                    // A stored name that matches no HookEventName constant is logged and read as
                    // RECEIVED, so the row is still returned instead of being dropped.
                    CrashlyticsLogger.logException(exception);
                    eventName = NotificationHookData.HookEventName.RECEIVED;
                }
                NotificationHookData hookData = new NotificationHookData(
                        cursor.getString(
                                cursor.getColumnIndex(DatabaseHelper.UNIQUE_ID)),
                        cursor.getString(
                                cursor.getColumnIndex(DatabaseHelper.GCM_ID)),

                        cursor.getString(
                                cursor.getColumnIndex(DatabaseHelper.USER_ID)),
                        cursor.getString(
                                cursor.getColumnIndex(DatabaseHelper.MESSAGE_TYPE)),
                        eventName,
                        cursor.getString(
                                cursor.getColumnIndex(DatabaseHelper.HOOK_EVENT_ACTION)));
                // The _id primary key is carried on the object because deleteNotifications takes
                // these ids.
                hookData.setRowID(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.ROWID)));
                notifications.add(hookData);
            }
            cursor.close();
            return notifications;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * The event is stored by its enum name so that getAllNotifications can rebuild it with
     * valueOf. _id is left unset so SQLite assigns it. SQLiteDatabase.insert returns -1 on
     * failure, and here that value is only logged.
     */
    public void insertNotification(NotificationHookData data) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.UNIQUE_ID, data.getId());
        values.put(DatabaseHelper.GCM_ID, data.getGcm_id());
        values.put(DatabaseHelper.USER_ID, data.getUser_id());
        values.put(DatabaseHelper.MESSAGE_TYPE, data.getType());
        values.put(DatabaseHelper.HOOK_EVENT_NAME, "" + data.getEvent().name());
        values.put(DatabaseHelper.HOOK_EVENT_ACTION, data.getAction_name());
        long rowId = database.insert(DatabaseHelper.TABLE_NOTIFICATION_DATA, null, values);
        CrashlyticsLogger.logWarning(TAG, "inserted notification data" + data);
        CrashlyticsLogger.logWarning(TAG, "@Row: " + rowId);

    }

    /**
     * Only the first open obtains a readable handle. Any later open, whether read or write, reuses
     * the handle already held. Returns this so calls can be chained.
     */
    public synchronized NotificationDatabase openRead() {
        if (++openCount == 1) {
            CrashlyticsLogger.logWarning(TAG, "new read open");
            database = helper.getReadableDatabase();
        } else {
            CrashlyticsLogger.logWarning(TAG, "old read open");
        }
        return this;
    }

    /**
     * Only the first open obtains a writable handle; later opens reuse the existing one. Returns
     * this so calls can be chained.
     */
    public synchronized NotificationDatabase openWrite() {
        if (++openCount == 1) {
            CrashlyticsLogger.logWarning(TAG, "new write open");
            database = helper.getWritableDatabase();
        } else {
            CrashlyticsLogger.logWarning(TAG, "old write open");
        }
        return this;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "zallanex_db";

        private static final int VERSION = 1;

        private static final String TABLE_NOTIFICATION_DATA = "notification_data";


        private static final String ROWID = "_id";
        private static final String UNIQUE_ID = "unique_id";
        private static final String GCM_ID = "gcm_id";
        private static final String USER_ID = "user_id";
        private static final String MESSAGE_TYPE = "message_type";
        private static final String HOOK_EVENT_NAME = "hook_event_name";
        private static final String HOOK_EVENT_ACTION = "hook_event_extra_action_name";


        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // In SQLite, an INTEGER PRIMARY KEY column aliases the rowid, so inserts that leave
            // _id out get a fresh id. Every other column is TEXT.
            String createTableSql = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, "
                            + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                    TABLE_NOTIFICATION_DATA, ROWID, UNIQUE_ID, GCM_ID, USER_ID, MESSAGE_TYPE, HOOK_EVENT_NAME, HOOK_EVENT_ACTION
            );
            CrashlyticsLogger.logInfo(TAG, "onCreate sql: " + createTableSql);
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only logs the version change; no migration is performed
            CrashlyticsLogger.logWarning(TAG, "old version " + oldVersion + " new version:" + newVersion);
        }
    }


}
