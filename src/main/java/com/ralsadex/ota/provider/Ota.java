package com.ralsadex.ota.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.utils.Logger;

public final class Ota {
    private static final String TAG = "ota";

    private Ota() {
        // class should be not instantiable
    }

    /**
     * Writes value into the global row whose name equals key. DbHelper seeds firmware_new and
     * app_new with 0.
     */
    public static void updateNewVersionIndicator(ContentResolver contentResolver,
            String key, long value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", value);
        String where = "name" + "=? ";
        String[] names = new String[] {
            key
        };

        contentResolver.update(Uri.parse("content://com.ralsadex.ota/global"), contentValues, where, names);
    }

    /**
     * Same update as updateNewVersionIndicator, with the name fixed to last_check_time.
     */
    public static void updateLastCheckTime(ContentResolver contentResolver, long value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", value);
        String where = "name" + "=? ";
        String[] names = new String[] {
            "last_check_time"
        };

        contentResolver.update(Uri.parse("content://com.ralsadex.ota/global"), contentValues, where, names);
    }

    /**
     * Reads global.value for last_check_time. Returns 0 when there is no cursor or no row, which
     * matches the seeded default, so a caller cannot tell a missing row from no check yet.
     */
    public static long getLastCheckTime(ContentResolver contentResolver) {
        long lastCheckTime = 0;
        // The name is passed as the query parameter param; projection, selection and sort order
        // are all null.
        Uri uri = Uri.parse("content://com.ralsadex.ota/global").buildUpon()
                .appendQueryParameter("param", "last_check_time").build();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor == null) {
                return 0;
            }
            if (!cursor.moveToFirst()) {
                return 0;
            }
            // Throws IllegalArgumentException if the cursor has no value column, and the finally
            // block still closes it.
            final int columnValue = cursor.getColumnIndexOrThrow("value");

            Logger.debug(TAG, "onQueryComplete columnValue:" + columnValue);
            lastCheckTime = cursor.getLong(columnValue);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastCheckTime;
    }

    /**
     * firmware table
     */
    public static final class Firmware {
        /**
        * The content:// style URL for firmware.
        */
        public static final Uri CONTENT_URI = Uri.parse("content://com.ralsadex.ota/fota");
        /**
        * The primary key of the table .
        * <P>
        * Type: TEXT
        * </P>
        */
        public static final String ID = "id";

        /**
         * firmware paused reason
         */
        public static final String PAUSED_REASON = "paused_reason";

        /**
        * current bytes
        */
        public static final String CURRENTBYTES = "current_bytes";

        /**
        * total bytes
        */
        public static final String TOTALBYTES = "total_bytes";

        /**
        * task state
        */
        public static final String STATE = "state";

        /**
        * the BestUrl of the download task
        */
        public static final String URL_BEST = "url_best";

        /**
         * the UpdateInfoBean of the download task
         */
        public static final String UPDATE_INFO_JSON = "updateinfo";

        /**
         * the DownloadInfoBean of the download task
         */
        public static final String DOWNLOAD_INFO_JSON = "downloadinfo";

        /**
         * the List of SmallDownloadTaskJson
         */
        public static final String DOWNLOAD_TASKS_JSON = "smalldownloadtasksinfo";

        /**
         * save a DownloadTask object in database
         *
         * @param resolver database content resolver.
         * @param task    DownloadTask object to save.
         */
        public static void saveDownloadTask(ContentResolver resolver, DownloadTask task) {
            // Writes every column from the task, ID included. The table keys rows by ID, so use
            // updateDownloadTask for a task already stored.
            ContentValues values = createDownloadTaskValues(task);
            resolver.insert(CONTENT_URI, values);
        }

        /**
         * update a DownloadTask object in database
         *
         * @param resolver database content resolver.
         * @param task    DownloadTask object to update.
         */
        public static void updateDownloadTask(ContentResolver resolver, DownloadTask task) {
            ContentValues values = createDownloadTaskValues(task);
            // Matches the row by task id and rewrites all nine columns from the task's current
            // fields.
            String where = ID + "=? ";
            String[] names = new String[] {
                task.getId()
            };
            resolver.update(CONTENT_URI, values, where, names);
        }

        /**
         * find a DownloadTask object by taskId.
         */
        public static DownloadTask findDownloadTaskById(ContentResolver resolver, String taskId) {
            // A null or empty id returns null without querying.
            if (TextUtils.isEmpty(taskId)) {
                return null;
            }
            DownloadTask downloadTask = null;
            Cursor cursor = resolver.query(CONTENT_URI, null, ID + "=?", new String[] {
                taskId
            }, null);
            // Only the first matching row is read, and the cursor is closed before returning.
            if (cursor.moveToNext()) {
                downloadTask = restoreDownloadTaskFromCursor(cursor);
            }
            cursor.close();
            return downloadTask;
        }

        /**
         * delete a DownloadTask object from database.
         *
         * @deprecated use deleteDownloadTask(ContentResolver,String)
         */
        @Deprecated
        public static void deleteDownloadTask(ContentResolver resolver, DownloadTask task) {
            deleteDownloadTask(resolver, task.getId());
        }

        /**
         * delete a DownloadTask object from database by taskId.
         */
        public static void deleteDownloadTask(ContentResolver resolver, String taskId) {
            // Deletes the rows whose ID equals taskId; with ID the primary key, that is at most
            // one.
            resolver.delete(CONTENT_URI, ID + "=?", new String[] {
                taskId
            });
        }

        /**
         * This column set must stay in step with restoreDownloadTaskFromCursor and
         * DbHelper.createFirmwareTables.
         */
        private static ContentValues createDownloadTaskValues(
                DownloadTask task) {
            ContentValues values = new ContentValues();
            values.put(ID, task.getId());
            values.put(PAUSED_REASON, task.getPausedReason());
            values.put(CURRENTBYTES, task.getCurrentBytes());
            values.put(TOTALBYTES, task.getTotalBytes());
            values.put(STATE, task.getState());
            values.put(URL_BEST, task.getBestUrl());
            values.put(UPDATE_INFO_JSON, task.getUpdateInfoJson());
            values.put(DOWNLOAD_INFO_JSON, task.getDownloadInfoJson());
            values.put(DOWNLOAD_TASKS_JSON, task.getSmallTasksJson());
            return values;
        }

        /**
         * Restores a DownloadTask object instance from database.
         *
         * @param cursor the query result cursor.
         * @return the restored DownloadTask.
         */
        public static DownloadTask restoreDownloadTaskFromCursor(Cursor cursor) {
            // The cursor must already sit on a row. Columns are looked up by name, so the
            // projection must include all nine.
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setId(cursor.getString(cursor.getColumnIndex(ID)));
            downloadTask.setPausedReason(cursor.getInt(cursor.getColumnIndex(PAUSED_REASON)));
            downloadTask.setCurrentBytes(cursor.getLong(cursor.getColumnIndex(CURRENTBYTES)));
            downloadTask.setTotalBytes(cursor.getLong(cursor.getColumnIndex(TOTALBYTES)));
            downloadTask.setState(cursor.getString(cursor.getColumnIndex(STATE)));
            downloadTask.setBestUrl(cursor.getString(cursor.getColumnIndex(URL_BEST)));
            downloadTask.setUpdateInfoJson(cursor.getString(cursor.getColumnIndex(UPDATE_INFO_JSON)));
            downloadTask.setDownlaodInfoJson(cursor.getString(cursor.getColumnIndex(DOWNLOAD_INFO_JSON)));
            downloadTask.setSmallTasksJson(cursor.getString(cursor.getColumnIndex(DOWNLOAD_TASKS_JSON)));
            Logger.verbose(TAG, "restoreDownloadTaskFromCursor task:" + downloadTask);
            return downloadTask;

        }
    }

    /**
     * App table.
     */
    public static final class App {

        /**
         * The content:// style URL for app items.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.ralsadex.ota/app");

        /**
         * The primary key of the table app .
         * <P>
         * Type: INTEGER_PRIMARY_KEY (_id)
         * </P>
         */
        public static final String ID = "_id";
        
        /**
         * The id from server of the table app .
         * <P>
         * Type: INTEGER (from server)
         * </P>
         */
        public static final String APP_ID = "id";
        
        /**
         * The package name column value of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PACKAGE_NAME = "apkPackName";

        /**
         * The control column value of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String COLUMN_CONTROL = "control";

        /**
         * The data column value of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_DATA = "data";

        /**
         * The md5 column of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_MD5 = "md5";
        /**
         * The notify column of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String COLUMN_NOTIFY = "notify";

        /**
         * The start column of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String COLUMN_START = "isStart";

        /**
         * The service column of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String COLUMN_SERVICE = "service";

        
        
        /**
         * The installFlag column of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String COLUMN_INSTALLFLAG = "installFlag";
      
        
        /**
         * The isFirstDownload column of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String ISFIRSTDOWNLOAD = "isFirstDownload";
      
        
                
        /**
         * The description column of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DESCRIPTION = "description";
        
        /**
         * The content column of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String CONTENT = "appContent";

        /**
         * The icon column of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String ICON = "appIcon";

        /**
         * The name column of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String NAME = "appName";

        /**
         * The download size of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String DOWNLOAD_SIZE = "download_size";

        /**
         * The file size of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SIZE = "appSize";

        /**
         * The update status of the table .
         * <P>
         * Type: INTEGER (yes : 0; no : 1)
         * </P>
         */
        public static final String UPDATE_STATUS = "update_status";

        /**
         * The is follow of the table .
         * <P>
         * Type: INTEGER (yes : 1; no : 0)
         * </P>
         */
        public static final String UPDATE_IS_FOLLOW = "is_follow";

        /**
         * The default optional update flag of table.
         * <P>
         * Type: INTEGER (yes : 0; no : 1)
         * </P>
         */
        public static final int IS_NEWS = 0;

        /**
         * The default optional update flag of store apps table.
         * <P>
         * Type: INTEGER (yes : 1; no : 0)
         * </P>
         */
        public static final int IS_FOLLOWING = 1;

        /**
         * The version code of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String VERSION_CODE = "versionCode";

        /**
         * The version name of the table .
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String VERSION_NAME = "versionName";

        /**
        * The apk url column value of the table .
        * <P>
        * Type: TEXT
        * </P>
        */
        public static final String APK = "appUrl";

        /**
         * Cancel download or user same version
         */
        public static final String CANCEL_STATUS = "cancel_status";

        /**
         * Default control flags.
         */
        public static final int CONTROL_RUN = 0;

        /**
         * Control flags for a user or system pause in the data transfer.
         */
        public static final int CONTROL_PAUSED = 1;

        /**
         * Control flags for user cancel download.
         */
        public static final int CONTROL_CANCEL = 2;
        
        /**
         * Control flags for a pending download.
         */
        public static final int CONTROL_PENDING = 3;

        /**
         * start flags for a user or system.
         */
        public static final int APP_SERVICE_START = 1;

        /**
         * start execute func install
         */
        public static final int APP_FORCE_INSTALL = 1;
        /**
         * This download is finished.
         */
        public static final int DOWNLOAD_SUCCESS = 198;

        /**
         * Control flags for a user or pause reason by network wifi.
         */
        public static final int PAUSE_REASON_BY_NETWORK_WIFI = 30;

        /**
         * Control flags for a user or pause reason by network mobile.
         */
        public static final int PAUSE_REASON_BY_NETWORK_MOBILE = 31;

        /**
         * Control flags for a user or pause reason by user.
         */
        public static final int PAUSE_REASON_BY_USER = 32;

        /**
         * Control flags for a user or pause reason by other.
         */
        public static final int PAUSE_REASON_BY_OTHER = 33;

        /**
         * Pause reason when the download is not paused.
         */
        public static final int PAUSE_REASON_NOT_PAUSE = -1;


        /**
         * This download is invalid to begin with and should not restart.
         * Corresponds to the HTTP status code 400.
         */
        public static final int STATUS_BAD_REQUEST = 400;

        /**
         * This download is invalid to begin with and should not restart.
         * Corresponds to the HTTP status code 411.
         */
        public static final int STATUS_LENGTH_REQUIRED = 411;

        /**
         * This download is invalid to begin with and should not restart.
         * Corresponds to the HTTP status code 412.
         */
        public static final int STATUS_PRECONDITION_FAILED = 412;

        /**
         * This download is invalid to begin with and should not restart.
         * Corresponds to the HTTP status code 406.
         */
        public static final int STATUS_NOT_ACCEPTABLE = 406;


        /**
         * This app has been installed successfully.
         */

        public static final int STATUS_INSTALL_SUCCESS = 200;


        /**
         * Control flags for user cancel download.
         */
        public static final int STATUS_CANCELED = 197;

        /**
         * Minimum value for artificial HTTP error codes.
         */
        public static final int STATUS_MIN_ARTIFICIAL_ERROR_STATUS = 487;

        /**
         * This download couldn't be completed because of a local error.
         * This means md5 is null
         */
        public static final int STATUS_FILE_MD5_ERROR = 486;

        /**
         * This download couldn't be completed because of a local error.
         * This means network error occurs during downloading
         */
        public static final int STATUS_NETWORK_ERROR = 485;
        
        /**
         * install fail error.
         */
        public static final int STATUS_INSTALL_FAIL = 493;

        /**
         * This download couldn't be completed because of a local error.
         * The download will not be retried.
         */
        public static final int STATUS_FILE_ALREADY_EXISTS_ERROR = 488;
        
        /**
         * The sdcard has been removed.
         */
        public static final int STATUS_SDCARD_REMOVED_ERROR = 500;
        

        /**
         * This download couldn't be completed because of a storage issue.
         * The download will not be retried.
         * Cache free space is not enough, unknown size available.
         */
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

        /**
         * file not found.
         */
        public static final int STATUS_FILR_CAN_NOT_FOUND = 501;
        
        /**
         * Filesystem root path not found or not writable.
         */
        public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;

        /**
         * This download couldn't be completed because of an error receiving or processing data at the
         * HTTP level. The download will be retried.
         */
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        /**
         * This download couldn't be completed because there were too many redirects.
         * The download will not be retried.
         */
        public static final int STATUS_TOO_MANY_REDIRECTS = 497;


        /**
         * This download has initiated, but not pause.
         */
        public static final int STATUS_IDLE = 190;


        /**
         * This download is being paused.
         */
        public static final int STATUS_PAUSING = 191;

        /**
         * This download has initiated and running.
         */
        public static final int STATUS_DOWNLOADING = 192;

        /**
         * This download has initiated, but is currently paused.
         */
        public static final int STATUS_PAUSED = 193;

        /**
         * This download has initiated, but is currently in a queue.
         */
        public static final int STATUS_QUEUED = 194;
        /**
         * This download is waiting for network connectivity to proceed.
         */
        public static final int STATUS_WAITING_FOR_NETWORK = 195;

        /**
         * This download exceeded a size limit for mobile networks and is now waiting for a Wi-Fi
         * connection to proceed.
         */

        public static final int STATUS_QUEUED_FOR_WIFI = 196;


        /**
         * This download is currently installing the file.
         */

        public static final int STATUS_INSTALLING = 199;


        /**
         * This download is currently installed the file.
         */

        public static final int STATUS_INSTALLED = 260;




        /**
         * This download couldn't be completed due to an HTTP redirection code.
         * This attribute can be used only if the Download Manager provides
         * a temporary response status.
         */
        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

        /**
         * The download failed because of one of the following:
         * - insufficient space left or an unspecified SQL error
         */
        public static final int STATUS_CANNOT_RESUME = 489;
        
        /**
         * This download couldn't be completed due to a file error.
         */
        public static final int STATUS_FILE_ERROR = 492;
        
        /**
         * This download encountered an unknown error.
         * The download will not be retried.
         */
        public static final int STATUS_UNKNOWN_ERROR = 491;


        /**
         * This download couldn't be completed if an error receiving or processing data at the
         * HTTP socket time out level. The download will be retried.
         */
        public static final int STATUS_HTTP_TIMEOUT_EXCEPTION = 496;

        /**
         * Returns whether the status is an informational status.
         */
        public static boolean isStatusInformational(int status) {
            // Covers 100 to 199. All in-progress app statuses (190 to 199) fall here, and so do
            // STATUS_CANCELED 197 and DOWNLOAD_SUCCESS 198.
            return (status >= 100 && status < 200);
        }

        /**
         * Returns whether the status is running.
         */
        public static boolean isStatusRunning(int status) {
            // Only 192, 194 and 199 count as running. STATUS_IDLE 190, STATUS_PAUSING 191 and the
            // paused statuses do not.
            return (status == STATUS_DOWNLOADING || status == STATUS_QUEUED
                    || status == STATUS_INSTALLING);
        }

        /**
         * Returns whether the status is installing.
         */
        public static boolean isStatusInstalling(int status) {
            return (status == STATUS_INSTALLING);
        }

        /**
         * Returns whether the download has paused because of network errors or flow control.
         */
        public static boolean isStatusPaused(int status) {
            // Only 193, 195 and 196 count. STATUS_PAUSING 191 is not counted as paused.
            return (status == STATUS_PAUSED || status == STATUS_WAITING_FOR_NETWORK ||
                    status == STATUS_QUEUED_FOR_WIFI);
        }

        /**
         * Returns whether the download is waiting.
         */
        public static boolean isStatusPending(int status) {
            // Only STATUS_IDLE 190. CONTROL_PENDING 3 is a control flag, not a status, and is not
            // checked here.
            return (status == STATUS_IDLE);
        }


        /**
         * Returns whether the status is a success.
         */
        public static boolean isStatusSuccess(int status) {
            // A finished download is 198, which lies in the informational range, so
            // isStatusCompleted(198) is false.
            return (status == DOWNLOAD_SUCCESS);
        }

        /**
         * Returns whether the status is a canceled.
         */
        public static boolean isStatusCanceled(int status) {
            return (status == STATUS_CANCELED);
        }

        /**
         * Returns whether the status is completed, either with a 2xx status or with an error.
         */
        public static boolean isStatusCompleted(int status) {
            // True for 200 to 299 and 400 to 599. STATUS_INSTALL_SUCCESS 200, STATUS_INSTALLED 260
            // and every error status from 400 to 501 count. Canceled 197 and download success 198
            // do not.
            return ((status >= 200 && status < 300) || (status >= 400 && status < 600) );
        }

        /**
         * Returns whether the status is an error.
         */
        public static boolean isStatusError(int status) {
            // Every error and HTTP failure constant in App lies between 400 and 501, so each
            // returns true here.
            return (status >= 400 && status < 600);
        }

        /**
         * Returns whether the status is a client error.
         */
        public static boolean isStatusClientError(int status) {
            // Covers 400 to 499, which includes the local errors from 485 to 499, such as
            // STATUS_INSUFFICIENT_SPACE_ERROR 498.
            return (status >= 400 && status < 500);
        }

        /**
         * Returns whether the status is a server error.
         */
        public static boolean isStatusServerError(int status) {
            // Covers 500 to 599. Of the App constants, only STATUS_SDCARD_REMOVED_ERROR 500 and
            // STATUS_FILR_CAN_NOT_FOUND 501 fall here.
            return (status >= 500 && status < 600);
        }
    }

    /**
     * Report table.
     */
    public static final class Report {

        /**
         * The content:// style URL for report items.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.ralsadex.ota/report");

        /**
         * The primary key of the table report .
         * <P>
         * Type: INTEGER_PRIMARY_KEY (_id)
         * </P>
         */
        public static final String _ID = "_id";

        /**
         * The param column of the table .
         * <P>
         * Type: TEXT (description of the report)
         * </P>
         */
        public static final String PARAM = "param";

        /**
         * The origin column of the table .
         * <P>
         * Type: INTEGER (description of the origin)
         * </P>
         */
        public static final String ORIGIN = "origin";

        /**
         *  The report origin is firmware
         */
        public static final int FIRMWARE_REPORT = 0;

        /**
         *  The report origin is app
         */
        public static final int APP_REPORT = 1;
    }

    /**
     * unreadNumber table
     */
    public static final class UnreadNumber {
        
        /**
         * The content:// style URL for unread number items.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.ralsadex.ota/unreadNumTable/unreadNum");
        
        /**
         * The primary key of the table unreadNumTable .
         * <P>
         * Type: INTEGER_PRIMARY_KEY (_id)
         * </P>
         */
        public static final String _ID = "_id";
        
        
        /**
         * The unreadNum column of the table .
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String UNREADNUM = "unreadNum";
        
    }

    /**
     * state of the ota
     */
    public enum State {
        /**
         * Init state.
         */
        IDLE,

        /**
         * checking version info.
         */
        CHECKING,

        /**
         * checked finished.
         */
        CHECKED,

        /**
         * started but not download.
         */
        STARTING,

        /**
         * Downloading current task.
         */
        DOWNLOADING,

        /**
         * pausing current task.
         */
        PAUSING,

        /**
         * current task was paused.
         */
        PAUSED,

        /**
         * resuming current task.
         */
        RESUMING,

        /**
         * completed current task.
         */
        DOWNLOADED,

        /**
         * Verity the package.
         */
        VERIFYING,

        /**
         * Verify finished.
         */
        VERIFIED,

        /**
         * can't install.
         */
        INSTALL_DISABLE,

        /**
         * Installing new version.
         */
        INSTALLING,

        /**
         * Some errors occur.
         */
        ERROR,

        /**
         * unused
         */
        UNUSED;
    }
}
