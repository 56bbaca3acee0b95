/*
 * Offers level-named logging entry points v, d, i, w and e whose bodies are empty, so calls to
 * them produce no output. init creates a single instance whose constructor prepares a month-day
 * time format and opens FSLog.txt in the app's private storage in append mode. Both are kept in
 * static fields. writeToFile writes a message's default-charset bytes to that stream, so it relies
 * on init having opened the file first.
 */
package cn.quabevex.app.utils;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class LogUtil {

    /**
     * Threshold set equal to NOTHING, the highest of the levels below.
     */
    private static final int OUTPUT_LEVEL = 6;

    private static final int VERBOSE = 1;

    private static final int DEBUG = 2;

    private static final int INFO = 3;

    private static final int WARN = 4;

    private static final int ERROR = 5;

    private static final int NOTHING = 6;

    // 日志输出已关闭（OUTPUT_LEVEL 为 NOTHING）
    public static void v(Object object, String msg) {
    }

    public static void d(Object object, String msg) {
    }

    public static void i(Object object, String msg) {
    }

    public static void w(Object object, String msg) {
    }

    public static void e(Object object, String msg) {
    }

    private static LogUtil mLogUtil = null;
    private LogUtil(Context context) {
        try {
            mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            mFile = context.openFileOutput("FSLog.txt", Context.MODE_APPEND);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    // 往文件里写日志
    private static void writeToFile(String msg) {
        try {
            mFile.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void init(Context context) {
        // Only the first call builds the instance; later calls, even with another Context, keep
        // the stream that was already opened.
        if (mLogUtil == null)
            mLogUtil = new LogUtil(context);
    }
    private static SimpleDateFormat mSimpleDateFormat;
    private static FileOutputStream mFile;
    private static final String LOG_PREFIX = "QuabeVex_";
}
