package com.ralvino.util;

import android.util.Log;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.solrimex.www.activity.base.APP;

/**
 * Static wrapper around one shared SnappyDB handle. Every get and put goes through db, opening it
 * first when openDb has not succeeded.
 */
public class NoSqlHelper {

    static final String LOG_TAG = "NoSql";
    // 数据库句柄静态成员
    static DB db;

    public static DB getDb() throws SnappydbException {
        if (db == null)
            db = DBFactory.open(APP.getInstance());
        return db;
    }

    /**
     * 连接数据库
     */
    public static void openDb(){
        // A failed open is only logged and leaves db as it was, so callers cannot tell from here
        // whether the store is usable.
        try {
            db = DBFactory.open(APP.getInstance());
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 关闭数据库
     */
    public static void closeDb(){
        try {
            // Assumes openDb ran. db is not cleared afterwards, so the field still refers to the
            // closed handle.
            db.close();
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 记录 <String,String> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    public static boolean putString(int  key, String value){
        // Int keys are passed through APP.get and stored under the resulting String key, the same
        // one the int-key getters read.
        return putString(APP.get(key), value);
    }

    /**
     * 记录 <String,double> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    public static boolean putDouble(int  key, double value){
        return putDouble(APP.get(key), value);
    }

    /**
     * 记录 <String,boolean> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    public static boolean putBoolean(int  key, boolean value){
        return putBoolean(APP.get(key), value);
    }

    /**
     * 记录 <String,int> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    public static boolean putInt(int  key, int value){
        return putInt(APP.get(key), value);
    }

    /**
     * 记录 <String,String[]> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    public static boolean putStringArray(int key, String[] value){
        return putStringArray(APP.get(key), value);
    }


    /**
     * 获取键对应的<String,String> 数据
     * @param key 键
     * @return
     */
    public static String getString(int key){
        // An unreadable or null entry comes back as "" here, unlike getString(String), which gives
        // null.
        return getString(APP.get(key), "");
    }

    public static String getString(int key, String def){
        return getString(APP.get(key), def);
    }

    /**
     * 获取键对应的<String,boolean> 数据
     * @param key 键
     * @return
     */
    public static boolean getBoolean(int key){
        return getBoolean(APP.get(key), false);
    }

    public static boolean getBoolean(int key, boolean def){
        return getBoolean(APP.get(key), def);
    }

    /**
     * 获取键对应的<String,int> 数据
     * @param key 键
     * @return
     */
    public static int getInt(int key){
        // Returns -1 when the read fails, which cannot be told apart from a stored -1.
        return getInt(APP.get(key));
    }

    /**
     * 获取键对应的<String,double> 数据
     * @param key 键
     * @return
     */
    public static double getDouble(int key){
        // As with getInt, -1 on failure looks the same as a stored -1.0.
        return getDouble(APP.get(key));
    }

    /**
     * 记录 <String,String> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    public static boolean putString(String key, String value){
        // Returns false only for SnappydbException; any other exception reaches the caller.
        boolean flag = true;
        try {
            getDb().put(key, value);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 记录 <String,boolean> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    private static boolean putBoolean(String key, boolean value){
        boolean flag = true;
        try {
            getDb().putBoolean(key, value);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 记录 <String,int> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    private static boolean putInt(String key, int value){
        boolean flag = true;
        try {
            getDb().putInt(key, value);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 记录 <String,double> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    private static boolean putDouble(String key, double value){
        boolean flag = true;
        try {
            getDb().putDouble(key, value);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 记录 <String,String[]> 型数据
     * @param key 键
     * @param value 值
     * @return
     */
    private static boolean putStringArray(String key, String[] value){
        boolean flag = true;
        try {
            getDb().put(key, value);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 获取键对应的<String,String> 数据
     * @param key 键
     * @return
     */
    public static String getString(String key){
        // Stays null when the read throws.
        String value = null;
        try {
            value = getDb().get(key);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return value;
    }

    /**
     * 获取键对应的<String,String> 数据
     * @param key 键
     * @param def 默认值
     * @return
     */
    public static String getString(String key, String def){
        try {
            String value = getDb().get(key);
            // A null result also falls back to def, so def covers both a failed read and a null
            // value.
            if(value!=null)
                def = value;
            return def;
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return def;
    }

    /**
     * 获取键对应的<String,int> 数据
     * @param key 键
     * @return
     */
    private static int getInt(String key){
        // -1 is the fallback when db.getInt throws.
        int i = -1;
        try {
            i = getDb().getInt(key);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return i;
    }

    /**
     * 获取键对应的<String,double> 数据
     * @param key 键
     * @return
     */
    private static double getDouble(String key){
        double d = -1;
        try {
            d = getDb().getDouble(key);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return d;
    }

    /**
     * 获取键对应的<String,boolean> 数据
     * @param key 键
     * @return
     */
    private static boolean getBoolean(String key){
        boolean b = false;
        try {
            b = getDb().getBoolean(key);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return b;
    }

    /**
     * 获取键对应的<String,boolean> 数据
     * @param key 键
     * @return
     */
    private static boolean getBoolean(String key, boolean def){
        // def is overwritten only when db.getBoolean returns normally; a SnappydbException keeps
        // the caller's default.
        try {
            def = getDb().getBoolean(key);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return def;
    }

    /**
     * 获取键对应的<String,String[]> 数据
     * @param key 键
     * @return
     */
    private static String[] getStringArray(String key){
        // null when the key cannot be read as a String array.
        String[] strings = null;
        try {
            strings = getDb().getArray(key, String.class);
        } catch (SnappydbException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return strings;
    }
}
