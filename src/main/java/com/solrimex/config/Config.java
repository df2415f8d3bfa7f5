/*
 * Holds the app's process-wide camera constants, storage paths, status values and preference
 * helpers as static members, plus per-instance camera settings (ISO, metering, exposure and
 * white-balance options and selections) that travel with a serialized instance. initCachePaths
 * posts a task to the main handler that fills the path fields and then creates the folders, so
 * path fields stay null until that task has run, and code that reads them must run after it.
 * Battery and storage values arrive as raw camera text through their setters, which strip prefixes
 * or convert units before buildStatusText formats them. Other static helpers convert between
 * camera and display labels, decode axis readings, map slider offsets to options, and send
 * broadcast intents named by the action fields.
 */
package com.solrimex.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.solrimex.www.R;

/**
 * Only instance fields are written when an instance is serialized; the static fields below are not
 * part of that state.
 */
public class Config  implements Serializable {

	/** 网址与地址区域 **/
	public static String cameraIp="192.168.42.1";
	public static String cameraAddress="192.168.42.1";
	/**
	 * Same path that getMediaDirectory returns.
	 */
	public static String mediaPath="/tmp/fuse_d/DCIM/100MEDIA/";
	/**
	 * The query string ends with an empty v= parameter, so a value has to be appended before the
	 * URL is complete.
	 */
	public static String versionCheckUrl="http://www.vendorcam.example/?c=ClientApi&a=AndroidVersion&v=";
	/**
	 * Each prefix appears twice: with colons here, and as the matching Plain field without colons.
	 * Keep the two forms in step when editing either one.
	 */
	public static String cameraMacPrefix1="60:08:70";
	public static String cameraMacPrefix2="00:e0:4c";
	public static String cameraMacPrefix3="00:17:13";
	public static String cameraMacPrefix4="00:BA:BE";
	public static String cameraMacPrefix1Plain="600870";
	public static String cameraMacPrefix2Plain="00e04c";
	public static String cameraMacPrefix3Plain="001713";
	public static String cameraMacPrefix4Plain="00BABE";
	public static String cameraMacPrefix5="28:f3:66";
	public static String cameraMacPrefix5Plain="28f366";
	public static String cameraMacPrefix6="60:08:71";
	public static String cameraMacPrefix6Plain="600871";


	public static String defaultSsid="vendorcam_com";
	public static String defaultWifiKey="vendorcam_com";
	public static String defaultPasscode="12345678";
	public static String defaultPasscodeLong="123456789";

	/** 广播Action区域 **/
	public static String mainBroadcastAction="main_ralvino_broad";
	/**
	 * sendFinishBroadcasts sends every finish intent with this action; the other three names only
	 * travel in the from extra.
	 */
	public static String appSetBroadcastAction="appset_ralvino_broad";
	public static String photoListBroadcastAction="photo_list_ralvino_broad";
	public static String galleryBroadcastAction="GallyerAdapter_ralvino_broad";


	public static String firmwareFileName="firmware.bin";
	public static String routeFileName="route.bin";

	/** 路径文件区域 **/
	public static String cacheDir;
	public static String htmlCacheDir;
	public static String v2CacheDir ;
	public static String dcimAppDir;
	public static String iconDir;
	public static String macDir ;
	public static String binDir ;
	public static String templateDir;
	/**
	 * The .table and .info paths are built by appending suffixes to this one, so changing it moves
	 * all three.
	 */
	public static String openVideoPath;
	public static String openVideoTablePath;
	public static String openVideoInfoPath;
	public static String panoDir;
	public static String albumDir;

	/** sd卡路径区域 **/
	public static String apkDir;
	public static String sceneNamesDir;
	public static String logDir;
	/** Live-view snapshots, one file per camera page. */
	public static String snapshotDir;
	/** Local folder of the rig's downloaded photos (ends with "/"). */
	public static String PATH_ALI_SAVE;


	/** 功能简写区域 **/
	public static String autoPowerOffKey ="Auto_poweroff";


	/**
	 * When true, buildStatusText divides the remaining scene count by three.
	 */
	public static boolean reduceShotCount=false;
	/** HDR: true while the three-shot sequence of one scene is being taken. */
	public static boolean hdrShooting=false;
	/** Name of the scene being shot; the camera names the files after it. */
	public static String sceneName="";
	public static boolean isDownloading=false;
	public static boolean isBusy=false;
	public static boolean webViewOpen=false;
	public static int pendingCount=0;
	public static String lastMessage="";
	/**
	 * The no-argument Handler constructor takes the Looper of the thread that first loads Config,
	 * so that thread must have one.
	 */
	static Handler mainHandler = new Handler();

	/** 获取app版本 **/
	public static int getVersionNumber(Context context)
    {
    	// Turns the version name into an int by removing dots, e.g. "1.2.3" becomes 123. A name
    	// that still holds non-digits afterwards, such as the localized unknown fallback, keeps
    	// the default 9999.
    	int ver=9999;
		String vcode=null;
    	vcode = Config.getVersionName(context);
    	vcode=vcode.replace(".", "");
    	try {
    		ver=Integer.parseInt(vcode);
    	} catch (Exception ex) {

    	}
		return ver;
    }
	/**
	 * Reads versionName from the package manager, or returns the localized unknown string when the
	 * package lookup fails.
	 */
	public static String getVersionName(Context context)
    {
    	String versionNumber=null;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionNumber = info.versionName;
		}catch (PackageManager.NameNotFoundException e)
		{
			versionNumber = context.getString(R.string.unknown);
		}
		return versionNumber;

    }
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context)
    {
    	int code=0;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			code = info.versionCode;
		}catch (PackageManager.NameNotFoundException e){ }
		return code;
    }

	/** 系统常量 **/
	private static String appVersionName="1.0";
	/**
	 * batteryLevel holds the text left after "Battery Level:" is removed. totalStorage and
	 * freeStorage hold GB strings from convertKbToGb, and freeStorage must stay parseable as a
	 * float for buildStatusText.
	 */
	private static String batteryLevel="100";
	private static String totalStorage="0";
	private static String freeStorage="0";


	/** 根据是否有sd卡初始化路径 **/
	public static void initCachePaths(final Context context){
		// The work runs later on the main handler, so this method returns before any field is set.
		// The first branch puts caches under the app's external cache folder. If that throws, for
		// example when getExternalCacheDir returns null and getPath fails, every path falls back
		// to the swdownload folder on external storage.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// In both branches the template, bin, pano, Album and ALI_SAVE folders sit
					// under this download root.
					String downDir= Environment.getExternalStorageDirectory().getPath()+"/swdownload";
					htmlCacheDir=context.getExternalCacheDir().getPath()+"/htmlCache/";
					cacheDir=context.getExternalCacheDir().getPath()+"/cache/";
					v2CacheDir=context.getExternalCacheDir().getPath()+"/v2cache/";
					dcimAppDir=Environment.getExternalStorageDirectory().getPath()+"/DCIM/VENDORCAM/";
					iconDir=context.getExternalCacheDir().getPath()+"/icon/";
					macDir=context.getExternalCacheDir().getPath()+"/mac/";
					templateDir=downDir+"/template/";
					openVideoPath=templateDir+"open.mp4";
					openVideoTablePath=openVideoPath+".table";
					openVideoInfoPath=openVideoTablePath+".info";
					binDir=downDir+"/bin/";
					apkDir=context.getExternalCacheDir()+"/apk/";
					sceneNamesDir=context.getExternalCacheDir()+"/SCENES_NAME/";
					logDir=context.getExternalCacheDir()+"/LOG/";
					snapshotDir=context.getExternalCacheDir()+"/snapshot/";
					panoDir=downDir+"/pano/";
					albumDir=downDir+"/Album/";
					PATH_ALI_SAVE=downDir+"/ALI_SAVE/";
				} catch (Exception ex) {
					String downDir= Environment.getExternalStorageDirectory().getPath()+"/swdownload";
					htmlCacheDir=downDir+"/htmlCache/";
					cacheDir=downDir+"/cache/";
					v2CacheDir=downDir+"/v2cache/";
					dcimAppDir=downDir+"/DCIM/VENDORCAM/";
					iconDir=downDir+"/icon/";
					macDir=downDir+"/mac/";
					templateDir=downDir+"/template/";
					openVideoPath=templateDir+"open.mp4";
					openVideoTablePath=openVideoPath+".table";
					openVideoInfoPath=openVideoTablePath+".info";
					binDir=downDir+"/bin/";
					apkDir=downDir+"/apk/";
					sceneNamesDir=downDir+"/SCENES_NAME/";
					logDir=downDir+"/LOG/";
					snapshotDir=downDir+"/snapshot/";
					panoDir=downDir+"/pano/";
					albumDir=downDir+"/Album/";  
					PATH_ALI_SAVE=downDir+"/ALI_SAVE/";
				}
				// Folders are created only after every field has been assigned. ensureDirectory
				// ignores failures, so a folder may still be missing afterwards.
				ensureDirectory(htmlCacheDir);
				ensureDirectory(cacheDir);
				ensureDirectory(iconDir);
				ensureDirectory(macDir);
				ensureDirectory(templateDir);
				ensureDirectory(binDir);
				ensureDirectory(v2CacheDir);
				ensureDirectory(dcimAppDir);
				ensureDirectory(sceneNamesDir);
				ensureDirectory(logDir);
				ensureDirectory(snapshotDir);
				ensureDirectory(PATH_ALI_SAVE);
				ensureDirectory(panoDir);
				ensureDirectory(albumDir);
			}
		});
	}
	/**
	 * mkdirs also creates missing parents. Any exception is swallowed, including the one new File
	 * throws for a null path, and the result of mkdirs is not checked.
	 */
	public static void ensureDirectory(String path){
		try {
			File d = new File(path);
			if (!d.exists()) {
				d.mkdirs();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Reads from the same private preference file that setPreference writes. A key that was never
	 * set returns "", so callers cannot tell it apart from a key set to "".
	 */
	public static String getPreference(Context context, String key){
		String ret="";
		SharedPreferences SP = context.getSharedPreferences("RalvinoSharedPreferences", android.content.Context.MODE_PRIVATE);
		ret = SP.getString(key, "");
		return ret;
	}
	/**
	 * commit writes synchronously and blocks the calling thread until the write finishes.
	 */
	public static void setPreference(Context context, String key, String value){
		SharedPreferences SP = context.getSharedPreferences("RalvinoSharedPreferences", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = SP.edit();
        spEditor.putString(key, value);
        spEditor.commit();
	}
	/**
	 * Expects at least seven space-separated hex bytes. Byte 0 is skipped, and bytes 1-2, 3-4 and
	 * 5-6 form big-endian signed 16-bit X, Y and Z values. Example: "00 FF 38 00 64 00 00" gives X
	 * 0xFF38 = -200, shown as -2.0; Y 0x0064 = 100, shown as +1.0; and Z +0.0. Fewer tokens or
	 * non-hex text throws.
	 */
	public  static String formatAxisPosition(String axisString){
		String str="";
		String[] tmp =axisString.split(" ");
		int[] axisInt=new int[tmp.length];
		for(int i=0;i<axisInt.length;i++){
			axisInt[i] =Integer.parseInt(tmp[i], 16);
		}
		short x=0;
		short y = 0;
		short z = 0;
		x = (short)( (short)axisInt[1]<<8 | (short) axisInt[2]);
		y = (short) ( (short)axisInt[3]<<8 | (short) axisInt[4]);
		z = (short) ( (short)axisInt[5]<<8 | (short) axisInt[6]);
		str="X:"+formatAxisValue(x);
		str+="  Y:"+formatAxisValue(y);
		str+="   Z:"+formatAxisValue(z);
		return str;
	}
	/**
	 * Prints the magnitude divided by 100 with an explicit sign, e.g. -150 gives "-1.5".
	 */
	static String formatAxisValue(short shortValue){
		String sign="+";
		if(shortValue<0){
			shortValue=(short)-shortValue;
			sign="-";
		}
		return sign+(shortValue/100.0);
	}
	/**
	 * Maps levels 1 to 6 to 1, 18, 35, 53, 69 and 85. Any other value, including 0, gives 99.
	 */
	public static int mapLevelToPercent(int level){
		int project=99;
		switch(level){
		case 2:
			project=18;
			break;
		case 3:
			project=35;
			break;
		case 4:
			project=53;
			break;
		case 5:
			project=69;
			break;
		case 6:
			project=85;
			break;
		case 1:
			project=1;

			break;
		default:
			project=99;
		}
		return project;
	}
	/**
	 * The local array shadows the static batteryLevel string. Type 1 starts reading at index 6,
	 * type 2 at index 12, and any other type at 0. Example: item 2 with type 1 reads index 8,
	 * which is 45. An index outside the 20 entries keeps the default 15.
	 */
	public static int lookupLevelValue(int item,int type){
		int value=15;
		int[] batteryLevel={0,5,10,15,20,30,35,40,45,50,55,60,70,75,80,85,90,95,99,100};
		int offset=0;
		try{
		  if(type==1)offset=6;
		  else if(type==2)offset=12;
		  value=batteryLevel[offset+item];
		}catch(Exception e){
		}
		return value;
	}

	/**　建立路径对应的文件夹 **/
	public static void ensureStorageDirs(){
		// mkdir creates only the last path segment and returns false without throwing when the
		// parent is missing. cacheDir, binDir and macDir must already be set by initCachePaths, or
		// new File(null) throws.
		File file=new File(Environment.getExternalStorageDirectory()+"/swdownload/");
    	if(!file.exists()){
    		file.mkdir();
    	}
		file=new File(cacheDir);
    	if(!file.exists()){
    		file.mkdir();
    	}
		file=new File(binDir);
    	if(!file.exists()){
    		file.mkdir();
    	}
		file=new File(macDir);
    	if(!file.exists()){
    		file.mkdir();
    	}
	}
  /**
   * Ignores version and always returns the same value as mediaPath.
   */
  public static String getMediaDirectory(String version){
	 String root="/tmp/fuse_d/DCIM/";
	 String subPath;
		 subPath="100MEDIA";
	 return root+subPath+"/";
  }
  /**
   * For w and h in 1 to 6 the value is ((h - w) mod 6) + 1, e.g. w 3 and h 2 give 6. Index 0
   * returns 0, and a negative index or one of 7 or more throws ArrayIndexOutOfBoundsException.
   */
  public static int lookupMatrixValue(int w, int h){
	  int[][] MOVE_POINT = new int[7][7];
		MOVE_POINT[1][1] = 1;
		MOVE_POINT[1][2] = 2;
		MOVE_POINT[1][3] = 3;
		MOVE_POINT[1][4] = 4;
		MOVE_POINT[1][5] = 5;
		MOVE_POINT[1][6] = 6;
		MOVE_POINT[2][1] = 6;
		MOVE_POINT[2][2] = 1;
		MOVE_POINT[2][3] = 2;
		MOVE_POINT[2][4] = 3;
		MOVE_POINT[2][5] = 4;
		MOVE_POINT[2][6] = 5;
		MOVE_POINT[3][1] = 5;
		MOVE_POINT[3][2] = 6;
		MOVE_POINT[3][3] = 1;
		MOVE_POINT[3][4] = 2;
		MOVE_POINT[3][5] = 3;
		MOVE_POINT[3][6] = 4;
		MOVE_POINT[4][1] = 4;
		MOVE_POINT[4][2] = 5;
		MOVE_POINT[4][3] = 6;
		MOVE_POINT[4][4] = 1;
		MOVE_POINT[4][5] = 2;
		MOVE_POINT[4][6] = 3;
		MOVE_POINT[5][1] = 3;
		MOVE_POINT[5][2] = 4;
		MOVE_POINT[5][3] = 5;
		MOVE_POINT[5][4] = 6;
		MOVE_POINT[5][5] = 1;
		MOVE_POINT[5][6] = 2;
		MOVE_POINT[6][1] = 2;
		MOVE_POINT[6][2] = 3;
		MOVE_POINT[6][3] = 4;
		MOVE_POINT[6][4] = 5;
		MOVE_POINT[6][5] = 6;
		MOVE_POINT[6][6] = 1;
	return MOVE_POINT[w][h];
  }
  /**
   * Remaining scenes are estimated as free GB × 1024 / 2.5 / 6, truncated: 15 GB gives 15360 / 2.5
   * / 6 = 1024. Battery text that contains "88" shows the charging label instead of a percentage.
   * A freeStorage value that is not numeric throws NumberFormatException.
   */
  public static String buildStatusText(){
 	 String storageText="可用内存 "+freeStorage+"GB";
 	 int c=(int)(Float.parseFloat(freeStorage )*1024/2.5/6);
     if(Config.reduceShotCount) c=c/3;
 	 return (!Config.batteryLevel.contains("88")?"相机电量 "+Config.batteryLevel+"%  |  ":"相机充电中    |  ")+storageText+"  |  还可拍摄 "+c+" 场景"; 
   }
  /**
   * Each ternary swaps a camera value for its display label. Unknown values, and the D4000 and
   * D5000 entries that map to themselves, pass through unchanged. A null argument throws.
   */
  public static String toDisplayLabel(String isoStr){
	  isoStr=isoStr.equals("Automatic")?"Auto":isoStr;
	  isoStr=isoStr.equals("Incandescent")?"白炽灯":isoStr;
	  isoStr=isoStr.equals("D4000")?"D4000":isoStr;
	  isoStr=isoStr.equals("D5000")?"D5000":isoStr;
	  isoStr=isoStr.equals("Sunny")?"太阳光":isoStr;
	  isoStr=isoStr.equals("Cloudy")?"阴天":isoStr;
	  isoStr=isoStr.equals("Center")?"中心":isoStr;
	  isoStr=isoStr.equals("Average")?"平均":isoStr;
	  isoStr=isoStr.equals("Spot")?"评估":isoStr;
	  return isoStr;
  }
  /**
   * Inverse of toDisplayLabel over the same nine pairs, so the two tables must be edited together.
   */
  public static String toInternalLabel(String isoStr){
	  isoStr=isoStr.equals("Auto")?"Automatic":isoStr;
	  isoStr=isoStr.equals("白炽灯")?"Incandescent":isoStr;
	  isoStr=isoStr.equals("D4000")?"D4000":isoStr;
	  isoStr=isoStr.equals("D5000")?"D5000":isoStr;
	  isoStr=isoStr.equals("太阳光")?"Sunny":isoStr;
	  isoStr=isoStr.equals("阴天")?"Cloudy":isoStr;
	  isoStr=isoStr.equals("中心")?"Center":isoStr;
	  isoStr=isoStr.equals("平均")?"Average":isoStr;
	  isoStr=isoStr.equals("评估")?"Spot":isoStr;
	  return isoStr;
  }

  /**
   * Returns true only when the source exists and the whole copy completes. A missing source
   * returns false and creates no destination. An existing destination is truncated and
   * overwritten. The output stream is closed before the input stream, and the running byte total
   * is printed after each chunk.
   */
  public static boolean copyFile(String oldPath, String newPath) { 
	    try { 
	        int bytesum = 0; 
	        int byteread = 0; 
	        File oldfile = new File(oldPath); 
	        if (oldfile.exists()) { 
	            InputStream inStream = new FileInputStream(oldPath); 
	            try {
	            FileOutputStream fs = new FileOutputStream(newPath); 
	            try {
	            byte[] buffer =new byte[1444]; 
	            while ( (byteread = inStream.read(buffer)) != -1) { 
	                bytesum += byteread; 
	                System.out.println(bytesum); 
	                fs.write(buffer, 0, byteread); 
	            } 
	            } finally {
	            fs.close(); 
	            }
	            } finally {
	            inStream.close(); 
	            }
	            return true;
	        } 
	    } 
	    catch (Exception e) { 
	        System.out.println("复制单个文件操作出错"); 
	        System.out.println(e.getMessage().toString()); 
	    } 
		return false;

	} 
  
  
  /**
   * Sends an implicit broadcast whose action is toUserClass. Receivers read act, from and message
   * as String extras.
   */
  public static void sendBroadcastMessage(Context context,String from,String toUserClass,String act,String message ){
		Intent intent = new Intent();
		intent.putExtra("act",act);
		intent.putExtra("from",from);
		intent.putExtra("message", message);
		intent.setAction(toUserClass );
		context.sendBroadcast(intent);
  }

  /**
   * Adds i as a String extra, not an int, so receivers must read it with getStringExtra.
   */
  public static void sendBroadcastMessage(Context context,String from,String toUserClass,String act,String message,int i){
		Intent intent = new Intent();
		intent.putExtra("act",act);
		intent.putExtra("from",from);
		intent.putExtra("message", message);
		intent.putExtra("i", ""+i);
		intent.setAction(toUserClass );
		context.sendBroadcast(intent);
  }
  /**
   * name is concatenated onto "", so a null name arrives as the text "null".
   */
  public static void sendBroadcastMessage(Context context,String from,String toUserClass,String act,String message,String name){
		Intent intent = new Intent();
		intent.putExtra("act",act);
		intent.putExtra("from",from);
		intent.putExtra("message", message);
		intent.putExtra("name", ""+name);
		intent.setAction(toUserClass );
		context.sendBroadcast(intent);
}

  /**
   * All three finish intents go to the appset action and differ only in the from extra, so a
   * receiver registered for that action gets all three.
   */
  public static void sendFinishBroadcasts(Context ctx){
	  Config.sendBroadcastMessage(ctx, Config.mainBroadcastAction, Config.appSetBroadcastAction, "finish", "finish");
	  Config.sendBroadcastMessage(ctx, Config.photoListBroadcastAction, Config.appSetBroadcastAction, "finish", "finish");
	  Config.sendBroadcastMessage(ctx, Config.galleryBroadcastAction, Config.appSetBroadcastAction, "finish", "finish");

  }
  /**
   * gap centres one dot inside the rect. An offset at or past gap picks the first option, and one
   * at or below gap - n×dotWidth + 1.5×dotWidth picks the last. Between those, the index is (gap -
   * offsetX + dotWidth/2) / dotWidth, which rounds to the nearest dot. Example: rectWidth 300,
   * dotWidth 50, five exposure options: gap is 125; offset 0 gives 150/50 = 3, which is "+1";
   * offset -50 or lower gives "+2". An index out of range falls back to the first option.
   */
  public static String pickOption(String[] options, int offsetX, int rectWidth, int dotWidth){
	  String ret;
	  int gap=(int)((rectWidth-dotWidth)/2);
	  int valueGap=options.length*dotWidth;
	  if(offsetX>=gap) ret=options[0];
	  else if(offsetX<= -valueGap +gap+0.5*dotWidth +dotWidth) ret=options[options.length-1];
	  else{
		  try{ret=options[(gap-offsetX+(int)(dotWidth/2))/dotWidth];
		  }catch(Exception e){
			  ret=options[0];

		  }
	  }
	  return ret;
  }

  /** 去除特殊字符、下划线与空格 **/
  public static String stripPunctuation(String str){
	  // After the regex pass, every underscore and every space character is removed, not only
	  // those at the ends.
	  return Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]_")
			  .matcher(str).replaceAll("").trim().replaceAll("_", "").trim().replaceAll(" ", "");
  }

  /**
   * Keeps letters, digits and "-" of a typed scene name. Underscores are dropped because the app
   * appends "_n_HDR" to the name, and quotes because the name travels inside a JSON command.
   */
  public static String filterSceneName(String name){
	  // \p{L} and \p{N} are the Unicode letter and digit classes, so Chinese characters and
	  // full-width digits are kept. A name made only of symbols yields "".
	  return name.trim().replaceAll("[^\\p{L}\\p{N}-]", "");
  }

  /**
   * Scales by 100 and casts to short, which truncates toward zero, then divides back: "1.239"
   * gives 123 and then 1.23. Results are faithful only within ±327.67, because outside that range
   * the short cast wraps around. Non-numeric text throws.
   */
  public static double parseRoundedValue(String value){
	  double ret=0;
	  short shortValue=(short)(Double.parseDouble(value)*100);
	  int sign=1;
	  if(shortValue<0){
		  shortValue=(short)-shortValue;
		  sign=-1;
	  }
	  ret=sign*(shortValue/100.0);
	  return ret;
  }

  /**
   * Uses the last matching index, or 0 when value is absent, counted from one. The offset is
   * dotWidth × 0.95 × idx - rectWidth/2, then minus dotWidth/2 for the first option or
   * dotWidth/idx for any other. Example: dotWidth 50, rectWidth 300, value at index 2: idx 3 gives
   * 142.5 - 150, cast to -7, then minus 16 gives -23.
   */
  public static int calcOffsetForOption(String[] options, String value,int rectWidth, int dotWidth ){
	  int idx=0;
	  for(int i=0;i<options.length;i++){
		  if(options[i].equals(value)){
			  idx=i;
		  }
	  }
	idx++;
	  int offsetX=(int)(dotWidth*0.95*idx  - rectWidth/2);
      if(idx==1) offsetX-=dotWidth/2;
      else offsetX-=dotWidth/idx;
	return offsetX;
  }

  /**
   * True only for the first or last option, or when value is absent, because idx then stays 0. The
   * first match wins, and the layout arguments do not affect the result.
   */
  public static boolean isEdgeItem(String[] options, String value,int arrLen,int addOrSub, int offsetTop, int dotWidth, int dotHeight){
	  boolean ret=false;
	  int dotGap=(arrLen+addOrSub)/2;
      int idx=0;
      for(int i=0;i<options.length;i++){
    	  if(value.equals(options[i])){
    		  idx=i;
    		  break;
    	  }
      }
      if(idx==0||idx==options.length-1){
    	  ret=true;
    	  int  left=(arrLen-idx*addOrSub)-dotGap;
      }
    return ret;
  }
  /**
   * Places the view only for an edge option, as isEdgeItem defines it. left is arrLen -
   * idx×addOrSub - (arrLen + addOrSub)/2, and the size is dotWidth by dotHeight. Example: arrLen
   * 200, addOrSub 40, last of five options: 200 - 160 - 120 = -80. Other options leave the view
   * where it is.
   */
  public static void layoutEdgeItem(View view,String[] options, String value,int arrLen,int addOrSub, int offsetTop, int dotWidth, int dotHeight){
	  int dotGap=(arrLen+addOrSub)/2;
      int idx=0;
      for(int i=0;i<options.length;i++){
    	  if(value.equals(options[i])){
    		  idx=i;
    		  break;
    	  }
      }
      if(idx==0||idx==options.length-1){
    	  int  left=(arrLen-idx*addOrSub)-dotGap;
    	  view.layout(left,offsetTop, left+dotWidth,offsetTop+dotHeight );
      }
  }
  /**
   * Computes the same left as layoutEdgeItem without touching the view, and returns 0 for options
   * that are not at an edge.
   */
  public static int computeEdgeX(View view,String[] options, String value,int arrLen,int addOrSub, int offsetTop, int dotWidth, int dotHeight){
	  int dotGap=(arrLen+addOrSub)/2;
      int idx=0,left=0;
      for(int i=0;i<options.length;i++){
    	  if(value.equals(options[i])){
    		  idx=i;
    		  break;
    	  }
      }
      if(idx==0||idx==options.length-1){
    	  left=(arrLen-idx*addOrSub)-dotGap;
      }
    return left;
  }

  /**
   * Deletes braces and quotes from the JSON text and splits on commas and colons. It therefore
   * works on flat objects whose keys and values hold none of those characters, apart from colons
   * inside values. For "value", colons after the first are put back: {"t":"12:30"} yields "12:30".
   * Any other keyOrValue returns null, and an empty object yields one "".
   */
  public static String[] jsonToStringArray(JSONObject json,String keyOrValue){
	   String[] arr=null;
	String str=json.toString().replace("}", "").replace("{", "").replace("\"", "");
	String[] strArr=str.split(",");
  

	 if(keyOrValue.equals("key")){
		 arr=new String[strArr.length];
		 for(int i=0;i<strArr.length;i++){
			 arr[i]=strArr[i].split(":")[0];
		 }
	 }else if(keyOrValue.equals("value")){
		 arr=new String[strArr.length];
		 for(int i=0;i<strArr.length;i++){
			 try{
			 String[] tmpStr=strArr[i].split(":");
			 arr[i]="";
			 for(int j=1;j<tmpStr.length;j++){ 
				if(j>1) arr[i]+=":"+tmpStr[j];
				 else arr[i]+=tmpStr[j];
			 }
			 }catch(Exception e){
				 Log.e("analyzeJsonToArray", e.getMessage()+":"+strArr[i]);
				 arr[i]=strArr[i];
			 }
		 }
	 }

  return arr;
}

  /**
   * Reads with the platform default charset and appends "\n" after every line, so CRLF endings
   * become LF. A directory or a missing file returns "". A read error returns the text read so
   * far.
   */
  public static String readFileText(String filePath){

	    String strTxt = "";
	    File file = new File(filePath);
	    if (file.isDirectory()) {
	        Log.d("TestFile", "The File doesn't not exist.");
	    } else {
	        try {
	            InputStream inputStream = new FileInputStream(file);
	            if (inputStream != null) {
	                try {
	                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	                String line;
	                while (( line = bufferedReader.readLine()) != null) {
	                    strTxt += line +"\n";
	                }
	                } finally {
	                inputStream.close();
	                }
	            }
	        } catch (java.io.FileNotFoundException e) {
	            Log.d("TestFile", "The File doesn't not exist.");
	        } catch (IOException e) {
	            Log.d("TestFile", e.getMessage());
	        }
	    }
	    return strTxt;
	}
 

	public static String getBatteryLevel() {
		return batteryLevel;
	}
	/**
	 * Only the "Battery Level:" prefix is removed; surrounding spaces are kept.
	 */
	public static void setBatteryLevel(String batteryLevel) {
		Config.batteryLevel = batteryLevel;
		Config.batteryLevel=batteryLevel.replace("Battery Level:", "");

	}
	public static String getTotalStorage() {
		return totalStorage;
	}
	public static void setTotalStorage(String totalStorage) {
		Config.totalStorage = convertKbToGb(totalStorage);

	}
	/**
	 * Divides a KB count by 1024² and rounds to three decimals: "15728640KB" gives "15.0", and
	 * "1000000" gives "0.954". The text left after "KB" is removed must parse as an int, or
	 * NumberFormatException is thrown.
	 */
	public static String convertKbToGb(String kb){
		return ""+Math.round((float)Integer.parseInt(kb.replace("KB", ""))/1024/1024*1000)/1000f;
	}
 
	
	public static String getFreeStorage() {
		return freeStorage;
	}
	public static void setFreeStorage(String freeStorage) {
		Config.freeStorage = convertKbToGb(freeStorage);
	}
	
	public static String getAppVersion() {
		return appVersionName;
	}
	public static void setAppVersion(String appVersion) {
		Config.appVersionName = appVersion;
	}

  /**
   * Splits the file into records at each "1111111111" line and counts the lines that start with
   * "SW" in each record. Returns false if any record has a count other than 0 or 6, or if an
   * exception occurs. A missing or empty file reads as "" and passes.
   */
  public static boolean verifyImageInfoAll(String filePath){
	  boolean ret=true;	
	  String imageInfo=readFileText(filePath);	
	  String [] listFromFile=imageInfo.split("1111111111\n");
try{
	  for(int i=0;i<listFromFile.length;i++){
		  Log.i("cheakImageInfo", (listFromFile[i]).split("\n").length+"listFromFile");
	      int j=0;
	      for(String line:listFromFile[i].split("\n")){
	    	  if(line.startsWith("SW")) j++;  
 	      }
	      if(j!=6&&j!=0){
	    	  ret=false; 
	      }  
	  System.out.println("cheakImageInfo:j:"+j);

	  }
	  System.out.println("cheakImageInfo:listFromFile.length:"+listFromFile.length);
 }catch(Exception e){
	 System.out.println("cheakImageInfoErr:"+e.getMessage());
	 ret=false;
 }
 return ret;
  }
  /**
   * Only the last record counts, and it must have exactly six "SW" lines. String.split drops
   * trailing empty strings, so a file that ends with a separator is judged by the record before
   * that separator. An empty file returns false.
   */
  public static boolean verifyLastImageInfo(String filePath){
	  boolean ret=false;	
try{
	  String imageInfo=readFileText(filePath);	
	  String [] listFromFile=imageInfo.split("1111111111\n");
	  for(int i=listFromFile.length-1;i<listFromFile.length;i++){
		  Log.i("cheakImageInfo", (listFromFile[i]).split("\n").length+"listFromFile");
	      int j=0;
	      for(String line:listFromFile[i].split("\n")){
	    	  if(line.startsWith("SW")) j++;  
 	      }
	   if(j==6){
		   ret=true;
	   }else{
		   ret= false;
	   }
	 }
 }catch(Exception e){ }
 return ret;
  }
	/**
	 * Unlike the static members, these instance fields are written when the object is serialized.
	 */
	private String shutterSound="on";private String focusAssist="on";private String histogramView="on";
	private String currentExposure;private String currentWhiteBalance;private String currentMetering;
	private int meteringIndex;
	public String[] isoOptions ={"Auto","100","200","400","800","1600"};
	/**
	 * The blank entries around Center, Average and Spot are real items wherever this array is
	 * indexed.
	 */
	public String[] meteringOptions ={" "," ","Center","Average","Spot","  ","  "};
	public String[] exposureOptions={"-2","-1","0","+1","+2"};
	public String[] whiteBalanceOptions={"Automatic"};
	private  int isoIndex;
	/**
	 * Built from cameraIp when the instance is created. A later setCameraIp does not rebuild it.
	 */
	public String rtspUrl="rtsp://"+cameraIp+"/live";










	public int getIsoIndex() {
		return isoIndex;
	}
	public void setIsoIndex(int isoIndex) {
		this.isoIndex = isoIndex;
	}
	public String[] getIsoOptions() {
		return isoOptions;
	}
	public void setIsoOptions(String[] isoOptions) {
		this.isoOptions = isoOptions;
	}

	public String[] getMeteringOptions() {
		return meteringOptions;
	}
	public void setMeteringOptions(String[] meteringOptions) {
		this.meteringOptions = meteringOptions;
	}
	public String[] getExposureOptions() {
		return exposureOptions;
	}
	public void setExposureOptions(String[] exposureOptions) {
		this.exposureOptions = exposureOptions;
	}
	public String[] getWhiteBalanceOptions() {
		return whiteBalanceOptions;
	}
	public void setWhiteBalanceOptions(String[] whiteBalanceOptions) {
		this.whiteBalanceOptions = whiteBalanceOptions;
	}
	public String getRtspUrl() {
		return rtspUrl;
	}
	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}
	public String getShutterSound() {
		return shutterSound;
	}
	public void setShutterSound(String shutterSound) {
		this.shutterSound = shutterSound;
	}
	public String getFocusAssist() {
		return focusAssist;
	}
	public void setFocusAssist(String focusAssist) {
		this.focusAssist = focusAssist;
	}
	public String getHistogramView() {
		return histogramView;
	}
	public void setHistogramView(String histogramView) {
		this.histogramView = histogramView;
	}

	public int getMeteringIndex() {
		return meteringIndex;
	}

	public void setMeteringIndex(int meteringIndex) {
		this.meteringIndex = meteringIndex;
	}
	public String getCurrentExposure() {
		return currentExposure;
	}
	public void setCurrentExposure(String currentExposure) {
		this.currentExposure = currentExposure;
	}
	public String getCurrentWhiteBalance() {
		return currentWhiteBalance;
	}
	public void setCurrentWhiteBalance(String currentWhiteBalance) {
		this.currentWhiteBalance = currentWhiteBalance;
	}
	public  String getCurrentMetering() {
		return currentMetering;
	}
	public void setCurrentMetering(String currentMetering) {
		this.currentMetering = currentMetering;
	}
  /**
   * Unknown labels fall back to "ISO".
   */
  public  String toCameraKey(String key){
	  String ret="ISO";
	  if(key.equals("ISO")){
		  ret= "ISO";
	  }
	 else if(key.equals("白平衡")){
		  ret="wb";
	  }
	 else if(key.equals("ISO")){
		  ret="ISO";
	  }
	 else if(key.equals("EV")){
		  ret="EV_Bias";
	  }
	 else if(key.equals("测光")){
		  ret="AE_meter";
	  }
	 return ret;
  }
  /**
   * Only the seven listed keys other than ISO return true; ISO and every unlisted key return
   * false.
   */
  public boolean isSupportedParam(String key){
	  boolean ret=false;
	  if(key.equals("ISO")){
		  ret= false;
	  }else  if(key.equals("SSID")){
		  ret= true;
	  }else  if(key.equals("wb")){
		  ret= true;
	  }else  if(key.equals("camera_clock")){
		  ret= true;
	  }else  if(key.equals("Image_sensor")){
		  ret= true;
	  }else  if(key.equals("EV_Bias")){
		  ret= true;
	  }else  if(key.equals("AE_meter")){
		  ret= true;
	  }else  if(key.equals("Air_photo_mode")){
		  ret= true;
	  }
	  return ret;
  }

	/** Connection the settings belong to (kept with the serialized instance). */
	private String ssid;
	private int token;
	private String btDeviceAddr;
	private int connectivityType;
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	/**
	 * Writes the static cameraIp, so it affects every instance and every static user of that
	 * field.
	 */
	public void setCameraIp(String cameraIp) {
		Config.cameraIp = cameraIp;
	}
	public void setToken(int token) {
		this.token = token;
	}
	public void setBtDeviceAddr(String btDeviceAddr) {
		this.btDeviceAddr = btDeviceAddr;
	}
	public void setConnectivityType(int connectivityType) {
		this.connectivityType = connectivityType;
	}
}
