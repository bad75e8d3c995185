/*
 * Mirrors log messages to logcat and to an append-only text file under external storage, filtered
 * by one shared level. The error, warn and trace methods check LOG_LEVEL, then pass a tagged line
 * to appendLog. appendLog writes and flushes the line through the shared buffered writer that init
 * opens. When the file reaches MAX_SIZE, appendLog calls init again, which moves the file to a
 * single backup and starts a new one. compiressAndTarLog later packs the current and backup files
 * into one archive. The class lock in init, destroy and appendLog guards the writer, file and date
 * format, which are shared static state.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talbeto.common.AppApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Logger {
    /**
     * Rotation threshold in bytes: 2 * 1024 * 1024 = 2,097,152.
     */
    public static final int MAX_SIZE = 2 * 1024 * 1024;

    public static final String DATE_FORMAT = "MM-dd HH:mm:ss SSS";

    /**
     * Lower is more verbose. A message passes when LOG_LEVEL is at or below its own level: 0 lets
     * trace, warn and error through, 1 drops trace, 2 keeps only error, and 3 or 4 silences all
     * three. The field stays 0 until init sets it.
     */
    private static int LOG_LEVEL;
    public static final int LEVEL_TRACE = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_KEYPATH = 3;
    public static final int LEVEL_NO_LOG = 4;

    private static FileWriter mFileWriter = null;
    private static BufferedWriter mBufferedWriter = null;
    private static File mFile = null;
    private static String mZipFileName;
    /**
     * SimpleDateFormat keeps mutable state; it is used only inside the synchronized appendLog, so
     * calls to it are serialized.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);

    public static final String TAG = "Logger";

    public static String getAppRootDirectory() {
        return "Hdd_" + AppApplication.unityParam.getGtype();
    }
    private static final String LOG_UPLOAD_NAME = "upload";

    private static String getLogName() {
        return AppApplication.unityParam.getGtype() + ".txt";
    }

    private static String getLogBackupName() {
        return AppApplication.unityParam.getGtype() + "-bak.txt";
    }

    /**
     * Builds <storage>/Hdd_<gtype>/Log. It returns an empty string when there is no external
     * storage path, and both init and compiressAndTarLog treat that as "no file logging".
     */
    private static String getLogPath() {
        String storagePath = CommonUtils.getExternalStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Log.e(TAG, "storagePath is invalid!");
            return "";
        }
        return storagePath + File.separator + getAppRootDirectory() + File.separator + "Log";
    }

    /**
     * Opens the log file again from scratch. It calls destroy first, so it also serves as the
     * rotation step that appendLog calls. Without a storage path it opens nothing.
     */
    public static synchronized void init() {
        String logPath = getLogPath();
        String filePath;
        String backupPath = "";
        boolean needWriteHeaderInfo = false;

        if (TextUtils.isEmpty(logPath)) {
            Log.e(TAG, "init failed!");
        }

        // The level is chosen before the path check, so it is set even when no file can be opened.
        // Every call resets any level chosen by openLog or closeLog, which is why appendLog
        // restores it after rotating.
        if (CommonUtils.isApkInDebug(AppApplication.getInstance())) {
            LOG_LEVEL = LEVEL_TRACE;
        } else {
            LOG_LEVEL = LEVEL_WARNING;
        }

        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        CommonUtils.checkDirectory(logPath);

        filePath = logPath + File.separator + getLogName();
        backupPath = logPath + File.separator + getLogBackupName();

        // Releases the old writers before the file may be renamed or reopened, so the old handles
        // do not stay attached to it.
        destroy();

        try {
            mFile = new File(filePath);
            if (!mFile.exists()) {
                mFile.createNewFile();
                // A new or freshly rotated file gets the device header as its first line.
                needWriteHeaderInfo = true;
            } else if (mFile.length() >= MAX_SIZE) {
                // rotate the full log into the backup file
                File backupFile = new File(backupPath);
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                // Only one backup is kept, because each rotation discards the previous backup.
                // That leaves roughly two times MAX_SIZE of log on disk.
                mFile.renameTo(backupFile);

                mFile = new File(filePath);
                mFile.createNewFile();

                needWriteHeaderInfo = true;
            }

            // Opens in append mode, so restarts keep adding to the existing file until it is full.
            mFileWriter = new FileWriter(mFile, true);
            mBufferedWriter = new BufferedWriter(mFileWriter);

            if (needWriteHeaderInfo) {
                // Written through trace, so the header reaches the file only when LOG_LEVEL is
                // LEVEL_TRACE, as in debug builds; at level 1 it is skipped. The nested appendLog
                // call re-enters the class lock already held here.
                trace(TAG, getHeaderInfo());
            }
        } catch (Exception e) {
            // A failure before the writers are created leaves mBufferedWriter null, so the next
            // appendLog tries init again.
            e.printStackTrace();
        }
    }

    public static synchronized void destroy() {
        try {
            mFile = null;
            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }
            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns e.toString() followed by one stack frame per line, or null for a null exception.
     */
    public static String getExceptionStackTrace(Exception e) {
        if (e == null) {
            return null;
        }
        String trace = e.toString();

        StackTraceElement[] stackElements = e.getStackTrace();

        for (int i = 0; stackElements != null && i < stackElements.length; ++i) {
            trace += "\n" + stackElements[i].toString();
        }

        return trace;
    }

    public static void printExceptionStackTrace(Exception e) {
        if (e == null) {
            return;
        }

        // Each frame goes out as its own error-level line, so all of them are dropped when
        // LOG_LEVEL is above LEVEL_ERROR.
        error("Exception", "Exception: " + e.toString());

        StackTraceElement[] stackElements = e.getStackTrace();

        for (int i = 0; stackElements != null && i < stackElements.length; ++i) {
            error("Exception", stackElements[i].toString());
        }

    }

    private static synchronized void appendLog(String msg, String tag) {
        // Without an open writer, this message is dropped; init is tried so that later messages
        // can be written.
        if (mBufferedWriter == null) {
            Log.e(TAG, "mBufferedWriter is null");
            init();
            if (mBufferedWriter == null) {
                Log.e(TAG, "mBufferedWriter is null, init fail");
            }
            return;
        }
        StringBuffer tempStringBuffer = new StringBuffer();

        // Line layout: time, tag letter, process id and thread id, then the caller's tag and
        // message, all tab-separated and ended with CRLF.
        tempStringBuffer.append(SDF.format(new Date()))
                .append("\t ").append(tag).append("\t")
                .append(android.os.Process.myPid())
                .append("\t")
                .append(Thread.currentThread().getId())
                .append("\t")
                .append(msg).append("\r\n");

        try {
            mBufferedWriter.write(tempStringBuffer.toString());
            // Flushing after each line keeps the file length current for the rotation check below
            // and leaves complete lines on disk.
            mBufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The size check runs even when the write failed, and the file can pass MAX_SIZE by
            // one line before it is rotated. The rotation keeps the level that openLog or closeLog
            // chose.
            if (mFile != null && mFile.length() >= MAX_SIZE) {
                int level = LOG_LEVEL;
                init();
                LOG_LEVEL = level;
            }
        }
    }

    public static void error(String tag, String msg) {
        if (LOG_LEVEL > LEVEL_ERROR) {
            return;
        }
        Log.e(tag, Thread.currentThread().getId() + "  " + msg);
        // The letter e marks error lines in the file; warn uses w, and both trace variants use i.
        appendLog(tag + "\t" + msg, "e");
    }

    public static void warn(String tag, String msg) {
        if (LOG_LEVEL > LEVEL_WARNING) {
            return;
        }
        Log.w(tag, Thread.currentThread().getId() + "  " + msg);
        appendLog(tag + "\t" + msg, "w");
    }

    public static void trace(String tag, String msg) {
        if (LOG_LEVEL > LEVEL_TRACE) {
            return;
        }
        Log.i(tag, Thread.currentThread().getId() + "  " + msg);
        appendLog(tag + "\t" + msg, "i");
    }

    /**
     * With needLog false, nothing is logged, whatever the level.
     */
    public static void trace(String tag, String msg, boolean needLog) {
        if (needLog) {
            if (LOG_LEVEL > LEVEL_TRACE) {
                return;
            }
            Log.i(tag, Thread.currentThread().getId() + "  " + msg);
            appendLog(tag + "\t" + msg, "i");
        }
    }

    private static void setPriority(int level) {
        LOG_LEVEL = level;
    }

    public static int getPriority() {
        return LOG_LEVEL;
    }

    /**
     * 打开本地日志功能
     *
     * @return result true 设置成功；false 设置失败
     */
    public static boolean openLog(int level) {
        // Accepts only 0 to 3, so LEVEL_NO_LOG cannot be set here.
        if (level >= LEVEL_NO_LOG || level < LEVEL_TRACE) {
            return false;
        }

        setPriority(level);

        return true;
    }

    /**
     * 关闭本地日志功能
     */
    public static void closeLog() {
        // Error messages stay on; only trace and warn output stops.
        setPriority(LEVEL_ERROR);
    }

    /**
     * Joins the device model, the Android release and AppApplication.appver with hyphens.
     */
    private static String getHeaderInfo() {
        StringBuffer strbuffer = new StringBuffer();
        strbuffer
                .append(Build.MODEL)
                .append("-")
                .append(Build.VERSION.RELEASE)
                .append("-")
                .append(AppApplication.appver);
        return strbuffer.toString();
    }

    public static String compiressAndTarLog() {
        String logPath = getLogPath();

        if (TextUtils.isEmpty(logPath)) {
            return null;
        }

        String srcPath = logPath + File.separator + getLogName();
        String srcBackupPath = logPath + File.separator + getLogBackupName();
        // Only files that exist are packed; if neither is present, the method returns null.
        String[] fileArray = new String[]{srcPath, srcBackupPath};
        List<String> fileList = new ArrayList<String>();

        try {
            for (int i = 0; i < fileArray.length; ++i) {
                File logFile = new File(fileArray[i]);
                if (logFile.exists()) {
                    fileList.add(fileArray[i]);
                }
            }

            int fileCount = fileList.size();

            if (fileCount <= 0) {
                return null;
            }

            String targetPath = logPath + File.separator + LOG_UPLOAD_NAME + ".gz";
            String dstPath = logPath + File.separator + LOG_UPLOAD_NAME + ".tgz";

            File targetFile = new File(targetPath);
            // Archives left by an earlier call are deleted first, so the new output starts from
            // empty files.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile = new File(dstPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }

            // Works in two steps. tarCompression packs the log files into upload.gz, then
            // gzipCompression streams that file into upload.tgz, whose path is returned. The
            // intermediate upload.gz stays until the next call deletes it, and any exception
            // returns null.
            CompressFileUtil.tarCompression(fileList.toArray(new String[0]), targetPath);
            try(InputStream inputStream = new BufferedInputStream(new FileInputStream(targetPath));
                FileOutputStream outputStream = new FileOutputStream(dstPath)){
                CompressFileUtil.gzipCompression(inputStream, outputStream);
            }

            return dstPath;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
