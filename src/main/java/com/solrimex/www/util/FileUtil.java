/*
 * Static helpers for MD5 hashing, cache and folder housekeeping, size formatting, dated log
 * appending and checking a downloaded APK against this app. fileMd5 returns lowercase hex, while
 * stringMd5 goes through bytesToHex and returns uppercase, so their results are not directly
 * comparable. writeLog builds a per-day path from Config.logDir and todayString and hands it to
 * appendToFile, with currentDateTime as a prefix. Most failures are printed or logged and turned
 * into a null, empty, zero or false result instead of being thrown.
 */
package com.solrimex.www.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.solrimex.config.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    private final static String TAG = "FileUtil";
    private static SimpleDateFormat dateFormat;
    private static Date now;
    /**
     * Computed once at class initialization in yyyy_MM_dd form and never refreshed, so writeLog
     * keeps using the same file name for as long as the class stays loaded.
     */
    public static final String todayString;

    static {
        dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        now = new Date(System.currentTimeMillis());
        todayString = dateFormat.format(now);
    }

    public static String currentDateTime() {
        // The pattern's trailing spaces separate the timestamp from the message that writeLog
        // appends after it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return sdf.format(curDate);
    }

    /**
     * Reads the file in 4096-byte chunks into an MD5 digest and returns 32 lowercase hex
     * characters, or null if opening or reading fails; the stream is closed on both paths.
     */
    public static String fileMd5(String path) {
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(path);
            byte[] buffer = new byte[4096];
            int length = 0;
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");

            while ((length = fileInput.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, length);
            }

            byte[] digest = messagedigest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte digestItem : digest) {
                // Masking with 0xFF turns byte -1 into 255, so it prints as "ff" instead of a
                // sign-extended value; %02x pads single digits with a zero.
                builder.append(String.format("%02x", 0xFF & digestItem));
            }
            String md5Value = builder.toString();

            fileInput.close();
            return md5Value;
        } catch (Exception exception) {
            exception.printStackTrace();
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String stringMd5(String plainText) {
        String valueString = "";
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null input or a digest failure leaves
            // the empty string as the result.
            valueString = bytesToHex(messagedigest.digest(plainText.getBytes()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return valueString;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i];
            // Same effect as a 0xFF mask: -1 becomes 255, byte 10 becomes "0" plus "a", and
            // uppercasing at the end gives "FF0A" for those two bytes.
            if (j < 0) j += 256;
            if (j < 16) stringBuffer.append("0");
            stringBuffer.append(Integer.toHexString(j));
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Resolves the URL's last path segment to a file in Contants.cacheDir on external storage,
     * creating the directory but not the file; returns null when storage is not mounted or path
     * resolution throws.
     */
    public static File getCacheFile(String url) {
        File file = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String fileName = getFileName(url);
                File dir = new File(sdCardDir.getCanonicalPath() + Contants.cacheDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dir, fileName);
                Log.i(TAG, "exists:" + file.exists() + ",dir:" + dir + ",file:" + fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "getCacheFileError:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "getCacheFileError:Exception:" + e.getMessage());
        }
        return file;
    }

    public static String getFileName(String pathAndName) {
        // "a/b/c.png" gives "c.png"; with no slash, lastIndexOf returns -1 and the whole string
        // comes back.
        return pathAndName.substring(pathAndName.lastIndexOf("/") + 1);
    }

    /**
     * 文件是否不存在
     */
    public static boolean notExists(String filePath) {
        try {
            File file = new File(filePath);
            return !file.exists();
        } catch (Exception e) {
        }
        // Reached only if building the File throws, as for a null path, which is then reported as
        // not existing.
        return true;
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            // The boolean result of delete is discarded, so callers get no signal whether the file
            // was removed.
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) {
        // Sums regular-file lengths recursively; a listing that fails (null) adds 0, and an
        // exception returns the partial total.
        long size = 0;
        try {
            File flist[] = f.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getFolderSize(flist[i]);
                    } else {
                        size = size + flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    public static String formatSize(double fileS) {
        // Steps of 1024: 1536 becomes 1.5 and rounds half-up to "1.50KB"; under 1024 the double
        // prints raw, so 500 gives "500.0Byte(s)".
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = fileS + "Byte(s)";
        } else if (fileS < 1048576) {
            double fileSizeKB = fileS / 1024.0;
            fileSizeString = new BigDecimal(Double.toString(fileSizeKB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        } else if (fileS < 1073741824) {
            double fileSizeMB = fileS / 1048576.0;
            fileSizeString = new BigDecimal(Double.toString(fileSizeMB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        } else if (fileS < 1099511627776.0) {
            double fileSizeGB = fileS / 1073741824.0;
            fileSizeString = new BigDecimal(Double.toString(fileSizeGB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        } else {
            double fileSizeTB = fileS / 1099511627776.0;
            fileSizeString = new BigDecimal(fileSizeTB).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }
        return fileSizeString;
    }

    /**
     * 清空目录中的文件
     */
    public static void clearDirectory(final File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            if (dir.listFiles() != null) {
                // Only direct children are deleted; File.delete refuses non-empty subdirectories,
                // so nested content remains.
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
        }
    }

    public static void clearCache(Context context) {
        File cacheDir = context.getCacheDir();
        clearDirectory(cacheDir);
        // getExternalCacheDir may return null; clearDirectory skips null.
        File ecacheDir = context.getExternalCacheDir();
        clearDirectory(ecacheDir);
    }

    /**
     * 添加到文件末尾
     */
    public static void appendToFile(String path, String appendMsg) {
        // Write into the file
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
            out.write(appendMsg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, out is still null; the NullPointerException from close lands
                // in the generic catch below.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 写同步日志文件
     */
    public static void writeLog(String log) {
        String path = Config.logDir + FileUtil.todayString + ".txt";
        appendToFile(path, FileUtil.currentDateTime() + " " + log + " \n");
    }
    
    /**
     * Returns true only when the archive's package name matches this app's; a mismatch shows a
     * non-cancelable warning dialog and returns false, as do an unparsable archive and any
     * exception.
     */
    public static boolean checkApkPackage(final Context context, String archiveFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            Log.e("archiveFilePath",archiveFilePath);
            PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                Log.i(TAG , "info.applicationInfo.packageName.toString():" + info.applicationInfo.packageName.toString());
                if (info.applicationInfo.packageName.toString().equals(context.getPackageName().toString())) {
                    return true;
                } else {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("下载完成的安装包" + info.applicationInfo.packageName.toString() + "与当前APP不一致,您的网络可能被劫持,请重试下载.");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    builder.setCancelable(false);

                    builder.show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG , "*****  解析未安装的 apk 出现异常 *****+e.getMessage", e);
        }

        return false;
    }

}
