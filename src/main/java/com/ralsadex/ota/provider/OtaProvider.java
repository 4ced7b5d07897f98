/*
 * Serves the OTA database to other components through a content provider. A static UriMatcher maps
 * each URI to a table, and an optional numeric last segment becomes a row filter on id or _id.
 * Query, insert, update and delete share the one SQLiteOpenHelper set in onCreate, so onCreate
 * must run before any of them. Insert and update accept a need_notify flag that is removed from
 * the values before they are stored. Inserts into and deletes from the app table also rewrite the
 * app_new row of the global table and notify the global URI, so observers of either table see the
 * change.
 */
package com.ralsadex.ota.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.utils.Logger;

/**
 * Content provider for the authority com.ralsadex.ota over the firmware, report, app, global and
 * unreadNumTable tables. Every operation first checks the ACCESS_OTA_DATA permission for the
 * caller or this process; on refusal it returns null or 0 and does not throw.
 */
public class OtaProvider extends ContentProvider {
    private static final String TAG = "OtaProvider";
    /**
     * Match codes returned by URI_MATCHER. The *_ID codes carry a numeric row id as the second
     * path segment; for example fota/12 gives FOTA_ID, and getPathSegments().get(1) is "12".
     */
    private static final int FOTA = 0;
    private static final int FOTA_ID = 1;
    private static final int REPORT = 2;
    private static final int REPORT_ID = 3;
    private static final int APP = 4;
    private static final int APP_ID = 5;
    private static final int GLOBAL = 6;
    private static final int UNREAD=7;

    /**
     * URIs not registered below match as NO_MATCH (-1), which no switch case in this class
     * handles.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.ralsadex.ota", "fota", FOTA);
        // The "#" wildcard matches only digits, so the id segment spliced into the where clauses
        // below is always numeric.
        URI_MATCHER.addURI("com.ralsadex.ota", "fota/#", FOTA_ID);
        URI_MATCHER.addURI("com.ralsadex.ota", "report", REPORT);
        URI_MATCHER.addURI("com.ralsadex.ota", "report/#", REPORT_ID);
        URI_MATCHER.addURI("com.ralsadex.ota", "app", APP);
        URI_MATCHER.addURI("com.ralsadex.ota", "app/#", APP_ID);
        URI_MATCHER.addURI("com.ralsadex.ota", "global", GLOBAL);
        // The unread table is reachable only through this one fixed path, which has no id form.
        URI_MATCHER.addURI("com.ralsadex.ota", "unreadNumTable/unreadNum", UNREAD);
    }


    /**
     * Shared by every operation; it is only valid after onCreate has run.
     */
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = DbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Grants when either the binder caller or this process holds the permission, so in-process
        // calls pass on this app's own grant. A refusal returns null rather than throwing.
        if ((getContext().checkCallingOrSelfPermission("android.permission.ACCESS_OTA_DATA")) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(TAG, "query " + uri + ", permission denied");
            return null;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int match = URI_MATCHER.match(uri);
        Log.d("unread","match = "+match+" uri = "+uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Set only for UNREAD, where it replaces whatever projection the caller passed.
        String[] forcedProjection = null;
        switch (match) {
            case FOTA:
                builder.setTables("firmware");
                break;
            case FOTA_ID:
                builder.setTables("firmware");
                // The firmware table is keyed by id while report and app use _id.
                // SQLiteQueryBuilder ANDs this clause with the caller's selection.
                builder.appendWhere("id = " + uri.getPathSegments().get(1));
                break;
            case REPORT:
                builder.setTables("report");
                break;
            case REPORT_ID:
                builder.setTables("report");
                builder.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case APP:
                builder.setTables("app");
                break;
            case APP_ID:
                builder.setTables("app");
                builder.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case GLOBAL:
                // A GLOBAL query needs a param query parameter. new_version selects every global
                // row except last_check_time, and last_check_time selects only that row. A missing
                // or other value returns null.
                String param = uri.getQueryParameter("param");
                if (TextUtils.isEmpty(param)) {
                    Logger.debug(TAG, "invalid param");
                    return null;
                }
                Logger.debug(TAG, "param:" + param);
                builder.setTables("global");
                // the name of the last-check-time row is always the first selection argument
                selectionArgs = insertSelectionArg(selectionArgs,"last_check_time");
                if (TextUtils.equals(param, "new_version")) {
                    // The builder's own ? is bound before the caller's placeholders, which is why
                    // the name is prepended. For example, selection "value = ?" with args {"1"}
                    // becomes args {"last_check_time","1"} for "(name != ?) AND (value = ?)".
                    builder.appendWhere("name != ?");
                } else if (TextUtils.equals(param, "last_check_time")){
                    builder.appendWhere("name = ?");
                } else {
                    Logger.debug(TAG, "invalid param:" + param);
                    return null;
                }
                break;
            case UNREAD:
                builder.setTables("unreadNumTable");
                // Callers get only the unreadNum column, whatever they asked for. As the last case
                // it needs no break.
                forcedProjection= new String[]{"unreadNum"};
        }
        Cursor cursor = builder.query(db, forcedProjection != null ? forcedProjection:projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // setNotificationUri watches descendants too, so a cursor on .../fota is also
            // refreshed by notifyChange on .../fota/5.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns a new array with arg first, followed by the caller's arguments in order; the
     * caller's array is left unchanged. Null input gives {arg}; {"a","b"} gives {arg,"a","b"}.
     */
    private String[] insertSelectionArg(String[] selectionArgs,String arg) {
        if (selectionArgs == null) {
            return new String[]{arg};
        }
        String[] selectionNewArgs = new String[selectionArgs.length + 1];
        selectionNewArgs[0] = arg;
        System.arraycopy(selectionArgs, 0, selectionNewArgs, 1, selectionArgs.length);
        return selectionNewArgs;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.debug(TAG,"insert uri:"+uri);
        if ((getContext().checkCallingOrSelfPermission("android.permission.ACCESS_OTA_DATA")) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(TAG, "query " + uri + ", permission denied");
            return null;
        }
        // Starts as firmware, so any URI not listed below, including the *_ID and GLOBAL forms,
        // inserts into firmware.
        String table = "firmware";
        switch (URI_MATCHER.match(uri)) {
            case FOTA:
                table = "firmware";
                break;
            case REPORT:
                table = "report";
                break;
            case APP:
                table = "app";
                break;
            case UNREAD:
                table = "unreadNumTable";
                break;
        }

        boolean notify = true;
        // need_notify defaults to true. It is removed before the insert so it is never written as
        // a column.
        if (values.containsKey("need_notify")) {
            notify = values.getAsBoolean("need_notify");
            values.remove("need_notify");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; null is then returned and nothing is
        // notified.
        if (rowId < 0) {
            return null;
        }

        // Inserting into app marks app_new as 1 and notifies the global URI even when need_notify
        // is false. The values object is reused only after the insert has consumed it.
        if (TextUtils.equals(table, "app")) {
            values.clear();
            values.put("value", 1);
            db.update("global", values, "name=? ", new String[]{"app_new"});
            Uri globalUri = Uri.parse("content://com.ralsadex.ota/global");
            notifyChange(globalUri);
        }

        if (notify) {
            notifyChange(uri);
        }
        return ContentUris.withAppendedId(uri, rowId);
    }


    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        Logger.debug(TAG, "delete uri:" + uri);
        if ((getContext().checkCallingOrSelfPermission("android.permission.ACCESS_OTA_DATA")) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(TAG, "query " + uri + ", permission denied");
            return 0;
        }
        // Only fota, report and app URIs, with or without an id, select a table here; global and
        // unread are not handled.
        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case FOTA:
                table = "firmware";
                break;
            case FOTA_ID:
                where = DatabaseUtils.concatenateWhere("id = " + uri.getPathSegments().get(1), where);
                table = "firmware";
                break;

            case REPORT:
                table = "report";
                break;
            case REPORT_ID:
                where = DatabaseUtils.concatenateWhere("_id = " + uri.getPathSegments().get(1), where);
                table = "report";
                break;

            case APP:
                table = "app";
                break;
            case APP_ID:
                where = DatabaseUtils.concatenateWhere("_id = " + uri.getPathSegments().get(1), where);
                table = "app";
                break;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(table, where, selectionArgs);
        // Observers are told only when at least one row went away; delete ignores need_notify.
        if (count > 0) {
            notifyChange(uri);
            if (TextUtils.equals(table, "app")) {
                ContentValues values = new ContentValues();
                // app_new is recomputed from the rows that remain, 1 if any app rows are left and
                // 0 otherwise. The global URI is notified even when the value did not change.
                if (getAppCount() > 0) {
                    values.put("value", 1);
                } else {
                    values.put("value", 0);
                }
                db.update("global", values, "name=? ", new String[]{"app_new"});
                Uri globalUri = Uri.parse("content://com.ralsadex.ota/global");
                notifyChange(globalUri);
            }
        }

        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        if ((getContext().checkCallingOrSelfPermission("android.permission.ACCESS_OTA_DATA")) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(TAG, "query " + uri + ", permission denied");
            return 0;
        }

        String table = null;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int matchUri = URI_MATCHER.match(uri);
        switch (matchUri) {
            case FOTA:
                table = "firmware";
                break;
            case FOTA_ID:
                where = DatabaseUtils.concatenateWhere("id = " + uri.getPathSegments().get(1), where);
                table = "firmware";
                break;

            case REPORT:
                table = "report";
                break;
            case REPORT_ID:
                where = DatabaseUtils.concatenateWhere("_id = " + uri.getPathSegments().get(1), where);
                table = "report";
                break;

            case APP:
                table = "app";
                break;
            case APP_ID:
                where = DatabaseUtils.concatenateWhere("_id = " + uri.getPathSegments().get(1), where);
                table = "app";
                break;

            case GLOBAL:
                table = "global";
                break;
            case UNREAD:
                table = "unreadNumTable";
                break;
        }

        // Same need_notify handling as insert: it defaults to true and is stripped before it
        // reaches the update.
        boolean notify = true;
        if (values.containsKey("need_notify")) {
            notify = values.getAsBoolean("need_notify");
            values.remove("need_notify");
        }

        int count = db.update(table, values, where, selectionArgs);
        // Updates to the unread table never notify. Other tables notify only when a row changed
        // and need_notify was not false, and a GLOBAL update notifies the global URI itself.
        if (matchUri == UNREAD) {
            return count;
        } else if (count > 0 && notify) {
            notifyChange(uri);
        }

        return count;
    }

    private void  notifyChange(Uri uri) {
        // A null observer means no registered observer is skipped.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Counts app rows by reading every _id. The cursor is closed in the finally block, and a null
     * cursor counts as 0.
     */
    private int getAppCount() {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select _id from app;", null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
