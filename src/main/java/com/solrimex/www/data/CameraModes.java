/*
 * Holds shared label strings for camera shooting modes, scenes and option values as public static
 * fields; none are final, so any assignment changes the value every reader sees.
 */
package com.solrimex.www.data;

public class CameraModes {

	//拍摄模式
    public static String aerialMode = "航拍模式";
    public static String manualMode = "手动模式";
    public static String autoMode = "自动模式";

    //场景
    public static String indoorScene = "室内场景"; 
    public static String sportsScene = "运动场景";
    
    //默认选项
    public static String offOption = "off"; 
    public static String onOption = "on";

    //ISO
    public static String isoOption = "ISO"; 
    
    //测光
    public static String meteringMode = "测光";

    //拍照模式
    public static String hdrOption = "HDR";
    public static String evOption = "EV";
    
    //白平衡
    public static String whiteBalanceMode = "白平衡"; 
    public static String autoOption = "Auto";
}
