package com.solrimex.www.aaUFrame.database;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads what the camera writes into its file names: "{prefix}{mac}_{time}_{n}.JPG".
 */
public class CameraHelper {

    /**
     * The second "_" field, cut at the first 'A' or 'H'. Under 10 characters it is returned as it
     * is; otherwise it is Unix seconds, returned as "yyyy-MM-dd HH:mm:ss". A name with no such
     * field, or a non-numeric one, is returned whole.
     */
    public static String getFileTime(String fileName) {
        try {
            String time = fileName.split("_")[1];
            if (time.contains("A")) {
                time = time.split("A")[0];
            } else if (time.contains("H")) {
                time = time.split("H")[0];
            }
            if (time.length() < 10) {
                return time;
            }
            Date date = new Date(Long.parseLong(time + "000"));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (Exception e) {
            return fileName;
        }
    }
}
