package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.permission.PermissionHelper;

/**
 * Logger for UniPhone
 */
@SuppressLint("SimpleDateFormat")
public class UniPhoneLog {
    private static final String BACKUP_FILE_ENDING = ".bak";
    private static final String COLON = ":";
    private static final String ENTRY_DATE_FORMAT = "HH:mm:ss.SSS";
    private static final String FILENAME = "uniphone";
    private static final String FILENAME_DATE_FORMAT = "dd_MM_yyyy-HH_mm_ss";
    private static final String FILE_ENDING = ".log";
    /**
     * 10 MiB, which is 10485760 bytes; writeToFile switches to the backup file once this size is
     * reached.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 10;
    private static final String NEWLINE = "\n";
    private static final String LOG_TAG = "UniPhoneLog";
    private static final String SPACE = " ";

    /**
     * Never assigned in the code shown here.
     */
    private static DateFormat s_dateformat;
    private static boolean s_bLogWithCLog = false;
    private static boolean s_bDoLogging = false;
    private static String s_Filename = "";
    private static File s_BackupFile;
    private static File s_File;
    private static OutputStreamWriter s_OutputStreamWriter;
    private static File PATH;

    /**
     * Log levels, as in android.util.Log
     */
    public static final int ASSERT = 7;
    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int INFO = 4;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;

    /**
     * Can we write to the file?
     *
     * @return true if we can. false if not
     */
    public static boolean canLogToFile() {
        return s_bDoLogging;
    }

    /**
     * Closes the Log file
     */
    public static void closeLog() {
        // When logging is already off, the writer is left untouched.
        if (s_bDoLogging) {
            try {
                s_OutputStreamWriter.close();
                s_bDoLogging = false;
                s_File = null;
            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString());
                s_bDoLogging = false;
            }
        }
    }

    /**
     * Debug messages are not logged.
     *
     * @param tag       Tag for the message
     * @param message   Text of the message
     */
    public static void d(String tag, String message) {
    }

    private static void debug(String tag, String message) {
        Log.d(tag, message);
        writeToFile(tag, message);
    }

    /**
     * Error messages are not logged.
     *
     * @param tag       Tag for the message
     * @param message   Text of the message
     */
    public static void e(String tag, String message) {
    }

    /**
     * A debug message whose logging is switched off at the call site; it is never logged.
     */
    public static void debugDisabled(String tag, String message) {
    }

    /**
     * An error message whose logging is switched off at the call site; it is never logged.
     */
    public static void errorDisabled(String tag, String message) {
    }

    static void enableLogWithCLog() {
        s_bLogWithCLog = true;
    }

    private static void error(String tag, String message) {
        Log.e(tag, message);
        writeToFile(tag, message);
    }

    public static long getCurrentLogFileSize() {
        return (null != s_File) ? s_File.length() : 0;
    }

    private static void info(String tag, String message) {
        Log.i(tag, message);
        writeToFile(tag, message);
    }

    /**
     * Info messages are not logged.
     *
     * @param tag       Tag for the message
     * @param message   Text of the message
     */
    public static void i(String tag, String message) {
    }

    /**
     * General log
     *
     * @param level     Level of logging for the message
     * @param tag       Tag for the message
     * @param message   Text to be written to the log
     */
    public static void log(int level, String tag, String message) {
        // Levels run from VERBOSE 2 up to ASSERT 7; a message is kept when its level is at least
        // the configured level. ASSERT and unknown levels fall through to verbose.
        if (PermissionHelper.getLoggingLevel() <= level) {
            switch (level) {
                case DEBUG:
                    debug(tag, message);
                    break;
                case ERROR:
                    error(tag, message);
                    break;
                case INFO:
                    info(tag, message);
                    break;
                default:
                    verbose(tag, message);
                    break;
                case WARN:
                    warning(tag, message);
                    break;
            }
        }
    }

    private static void openFile(String filename) {
        boolean success = true;
        // Failures in either step leave s_bDoLogging false, which stops writeToFile.
        s_File = new File(PATH, filename);

        try {
            s_File.getParentFile().mkdirs();
            s_File.createNewFile();
        } catch (IOException e) {
            success = false;
            Log.e(LOG_TAG, e.toString());
        }

        try {
            FileOutputStream fos = new FileOutputStream(s_File);
            s_OutputStreamWriter = new OutputStreamWriter(fos);
        } catch (FileNotFoundException e) {
            success = false;
            Log.e(LOG_TAG, e.toString());
        }

        s_bDoLogging = success;
    }

    /**
     * Starts logging to the log file
     *
     * @param context Context
     */
    public static void startLog(Context context) {
        DateFormat df;
        Date date;

        // Restarting closes the previous writer so that it does not leak.
        if (s_bDoLogging) {
            closeLog();
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && PermissionHelper.isFileLoggingEnabled()
                && PermissionHelper.arePermissionsGranted(context, 1007)) {

            PATH = context.getExternalFilesDir("logs");
            Log.d(LOG_TAG, "Log files stored at: " + PATH);

            df = new SimpleDateFormat(FILENAME_DATE_FORMAT);
            date = new Date(System.currentTimeMillis());

            // The backup name shares the log file's timestamp, for example
            // uniphone01_02_2024-10_00_00.bak.
            s_BackupFile = new File(PATH, FILENAME + df.format(date) + BACKUP_FILE_ENDING);

            s_Filename = FILENAME + df.format(date) + FILE_ENDING;
            openFile(s_Filename);
        } else {
            s_BackupFile = null;
            s_Filename = "";
            s_File = null;
        }
    }

    /**
     * Keeps a single backup per session: the current file is renamed to the backup and a new empty
     * file is opened under the same name.
     */
    private static void switchFile() {
        if (s_bDoLogging && (null != s_File)) {
            boolean success = true;
            try {
                s_OutputStreamWriter.close();
                // If a backup already exists, renameTo may fail, and logging then stops.
                success = s_File.renameTo(s_BackupFile);

                if (success) {
                    openFile(s_Filename);
                } else {
                    s_bDoLogging = false;
                    Log.e(LOG_TAG, "File rename failed! Aborting log");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
                s_bDoLogging = false;
            }
        }
    }

    /**
     * Verbose messages are not logged.
     *
     * @param tag       Tag for the message
     * @param message   Text of the message
     */
    public static void v(String tag, String message) {
    }

    private static void verbose(String tag, String message) {
        Log.v(tag, message);
        writeToFile(tag, message);
    }

    /**
     * Warning messages are not logged.
     *
     * @param tag       Tag for the message
     * @param message   Text of the message
     */
    public static void w(String tag, String message) {
    }

    private static void warning(String tag, String message) {
        Log.w(tag, message);
        writeToFile(tag, message);
    }

    /**
     * Synchronized because the writer, the file and the rotation state are shared statics.
     */
    private synchronized static void writeToFile(String tag, String message) {
        if (s_bDoLogging && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (null != s_File)) {
            try {
                // Rotation is checked before each write, so the file can exceed the limit by at
                // most one message.
                if (s_File.length() >= MAX_FILE_SIZE) {
                    switchFile();
                }

                if (!message.endsWith(NEWLINE)) {
                    message = message + NEWLINE;
                }

                // An empty or null tag gives a line with no prefix.
                if ((tag != null) && (tag.length() > 0)) {
                    message = tag + COLON + SPACE + message;
                }

                s_OutputStreamWriter.write(message);
                s_OutputStreamWriter.flush();
            } catch (IOException | SecurityException e) {
                Log.e(LOG_TAG, e.toString());
                s_bDoLogging = false;
            }
        }
    }
}
