/*
 * Sends tagged messages to Android logcat and appends each one as a timestamped line to a per-day
 * text file under logDir. The Object overloads call toString and the String overloads pass the
 * text through; all of them reach log, which picks a logcat priority from the message level and
 * the configured threshold, then calls writeToFile. deleteExpiredLog removes only the file dated
 * exactly retainDays ago, so it must be called every day or older files stay.
 */
package com.solrimex.www.data;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 写错误日志 to /sdcard/<日期>SolrimexErrorLog.txt 这个类方便代码开发的时候输出日志
 */
public class ErrorLogger {
  private static Boolean consoleEnabled = true;//是否输出日志
  private static Boolean fileEnabled = true;//是否向文件输出
  /**
   * With 'v' every message keeps its own priority; other letters limit which priorities match.
   */
  private static char level = 'v';//日志输出等级
  private static String logDir = "/sdcard/";//日志文件路径
  private static int retainDays = 2;//日志文件保留天数
  private static String fileName = "SolrimexErrorLog.txt";  
  private static SimpleDateFormat timeFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss");
  private static SimpleDateFormat dayFormat = new SimpleDateFormat(
      "yyyy-MM-dd");

  public static void warn(String tag, Object msg) { //警告信息
    log(tag, msg.toString(), 'w');
  }

  public static void error(String tag, Object msg) { //错误信息
    log(tag, msg.toString(), 'e');
  }

  public static void debug(String tag, Object msg) {// 调试信息
    log(tag, msg.toString(), 'd');
  }

  public static void info(String tag, Object msg) {//一般信息
    log(tag, msg.toString(), 'i');
  }

  public static void verbose(String tag, Object msg) {//详细信息
    log(tag, msg.toString(), 'v');
  }

  public static void warn(String tag, String msg) {
    log(tag, msg, 'w');
  }

  public static void error(String tag, String msg) {
    log(tag, msg, 'e');
  }

  public static void debug(String tag, String msg) {
    log(tag, msg, 'd');
  }

  public static void info(String tag, String msg) {
    log(tag, msg, 'i');
  }

  public static void verbose(String tag, String msg) {
    log(tag, msg, 'v');
  }

  private static void log(String tag, String msg, char level) {
    if (consoleEnabled) {
      // A message the threshold does not match is not dropped: it falls to the last branch and
      // goes out through Log.v, so warn with level 'e' still logs, as verbose; 'i' matches only
      // when the threshold is 'd' or 'v'.
      if ('e' == level && ('e' == ErrorLogger.level||'v' == ErrorLogger.level)) { // 输出错误信息
        Log.e(tag, msg);
      } else if ('w' == level&&('w' == ErrorLogger.level||'v' == ErrorLogger.level)) {
        Log.w(tag, msg);
      } else if ('d' == level&& ('d' == ErrorLogger.level||'v' == ErrorLogger.level)) {
        Log.d(tag, msg);
      } else if ('i' == level&& ('d' == ErrorLogger.level||'v' == ErrorLogger.level)) {
        Log.i(tag, msg);
      } else {
        Log.v(tag, msg);
      }

      // File output sits inside the console check, so turning consoleEnabled off also stops file
      // writes.
      if (fileEnabled) {

        writeToFile(String.valueOf(level), tag, msg);
      }
    }
  }

  private static void writeToFile(String level, String tag, String msg) {
    Date nowtime = new Date();
    // The day string is prefixed straight onto fileName with no separator, giving one file per
    // calendar day.
    String needWriteFiel = dayFormat.format(nowtime);
    String needWriteMessage = timeFormat.format(nowtime) + "    " + level
        + "    " + tag + "    " + msg;
    File file = new File(logDir, needWriteFiel + fileName);
    FileWriter filerWriter = null;
    try {
      // Opening with append true keeps the lines already written to today's file.
      filerWriter = new FileWriter(file, true);
      BufferedWriter bufWriter = new BufferedWriter(filerWriter);
      bufWriter.write(needWriteMessage);
      bufWriter.newLine();
      bufWriter.close();
      filerWriter.close();
    } catch (IOException e) {
      // IO failures are printed and swallowed, so logging never throws to the caller.
      e.printStackTrace();
    } finally {
      if (filerWriter != null) {
        try {
          filerWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }

  public static void deleteExpiredLog() {
    String needDeleteFiel = dayFormat.format(daysAgo());
    File file = new File(logDir, needDeleteFiel + fileName);
    if (file.exists()) {
      file.delete();
    }
  }

  private static Date daysAgo() {
    Date date=new Date();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Calendar is lenient, so a day of month below 1 rolls back: on the 1st with retainDays 2 the
    // value becomes -1, which resolves to the second-to-last day of the previous month.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
        - retainDays);
    return calendar.getTime();
  }

}
