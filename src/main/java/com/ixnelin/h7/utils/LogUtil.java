/*
 * Provides logcat and file logging that does nothing while logEnable is false, which is its
 * default; only d ignores the switch. The logcat helpers log at error or warning level under
 * "H7Log", or under the caller's tag unless isTagConstant is set. The category helpers (logClock,
 * logTemp, logEnvironment, logMusic, logAppMonitor) each pick a file name and pass it to saveLog.
 * saveLog appends to that file under CrashHandler.LOG_DIR and also echoes each entry to logcat
 * through logE.
 */
package com.ixnelin.h7.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LOG统一管理的工具类
 */
public class LogUtil {
    private static final String TAG = "H7Log";
    public static boolean logEnable = false;
    /**
     * Formatted once when the class loads, so a process still running after midnight keeps
     * appending to the previous day's files.
     */
    private static final String TIME = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
    /**
     * 标签是否为永远固定为TAG
     */
    public static boolean isTagConstant = false;


    public static void showMsg(String msg) {
        if (!logEnable) {
            return;
        }
        Log.e(TAG, msg);
    }

    public static void log(Object msg) {
        if (!logEnable) {
            return;
        }
        if (msg == null) {
            // Substituted so the toString call below cannot throw; logE has no such guard.
            msg = "Objec is null";
        }
        Log.e(TAG, msg.toString());
    }

    /**
     * 以TAG输出错误级别的Log
     */
    public static void logE(Object msg) {
        if (!logEnable) {
            return;
        }
        Log.e(TAG, msg.toString());
    }

    /**
     * 知道是哪个方法调用
     */
    public static void whereCall() {
        if (!logEnable) {
            return;
        }
        // Dereferences null on purpose, so the printed NullPointerException stack trace shows the
        // chain of callers.
        try {
            ((String) (null)).toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 输出ByteBuffer
     */
    public static void logByteBuffer(ByteBuffer byteBuffer) {
        if (!logEnable) {
            return;
        }
        try {
            // Reads from position 0 to the limit whatever the current position is, and then leaves
            // the position at 0.
            byteBuffer.position(0);
            String result = "";
            for (int i = 0; i < byteBuffer.limit(); i++) {
                // Masking with 0xFF stops negative bytes from printing as sign-extended values, so
                // bytes 0x0A and 0xFF give "a ff ".
                result += String.format("%x ", byteBuffer.get() & 0xFF);
            }
            byteBuffer.position(0);
            logE("ByteBuffer内容：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logClock(String msg) {
        if (!logEnable) {
            return;
        }
        saveLog("SmartClock_" + TIME + ".log", msg);
    }

    /**
     * Returns true only if the entry was written to the file; it also returns false while logging
     * is disabled.
     */
    public static boolean logTemp(String msg) {
        if (!logEnable) {
            return false;
        }
        return saveLog("Temp_" + TIME + ".log", msg);
    }

    /**
     * 环境相关的日志
     */
    public static boolean logEnvironment(String msg) {
        if (!logEnable) {
            return false;
        }
        return saveLog("Environment_" + TIME + ".log", msg);
    }

    /**
     * 关于音乐播放的日志
     */
    public static boolean logMusic(String msg) {
        if (!logEnable) {
            return false;
        }
        return saveLog("Music_" + TIME + ".log", msg);
    }


    public static boolean saveLog(String name, String msg) {
        if (!logEnable) {
            return false;
        }
        try {
            File logDir = new File(CrashHandler.LOG_DIR);
            boolean isSuccss = true;
            // 是否存在log目录
            if (!logDir.exists()) {
                // If the directory cannot be created, nothing is written and the method returns
                // false.
                isSuccss = logDir.mkdirs();
            }
            if (isSuccss) {
                File logFile = new File(logDir, name);
                // Opens the file in append mode, so each call adds a timestamped entry followed by
                // CRLF and keeps earlier entries.
                try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
                String msg1 = "保存Log： " + (new Date()).toLocaleString() + "\n" + msg;
                logE(msg1);
                fos.write(msg1.getBytes());
                fos.write("\r\n".getBytes());
                fos.flush();
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean logAppMonitor(String msg) {
        if (!logEnable) {
            return false;
        }
        return saveLog("AppMonitor_" + TIME + ".log", msg);
    }

    /**
     * 输出错误级别的Log
     */
    public static void e(String tag, String msg) {
        if (!logEnable) {
            return;
        }
        // With a constant tag, the caller's tag moves into the message, separated by three spaces.
        if (isTagConstant) {
            Log.e(TAG, tag + "   " + msg);
        } else {
            Log.e(tag, msg);
        }
    }

    /**
     * 输出带Throwable的Log，便于查看调用栈
     */
    public static void eThrowable(String tag, String msg) {
        if (!logEnable) {
            return;
        }
        if (isTagConstant) {
            // The new Throwable makes logcat print the current call stack together with the
            // message.
            Log.e(TAG, tag + "   " + msg, new Throwable());
        } else {
            Log.e(tag, msg, new Throwable());
        }
    }

    /**
     * 输出警告级别的Log
     */
    public static void w(String tag, String msg) {
        if (!logEnable) {
            return;
        }
        if (isTagConstant) {
            Log.w(TAG, tag + "   " + msg);
        } else {
            Log.w(tag, msg);
        }
    }


    /**
     * 永远显示的Log，不受logEnable控制
     */
    public static void d(String msg) {
        // Always logs at error level under its own "H7Debug" tag.
        Log.e("H7Debug", msg);
    }

}
