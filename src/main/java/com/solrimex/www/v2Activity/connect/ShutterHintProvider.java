/*
 * Supplies hint text for camera settings. encode gives an ISO hint for values of 800 or more,
 * decode gives a shutter hint for exposures longer than one tenth of a second, and both otherwise
 * return null.
 */
package com.solrimex.www.v2Activity.connect;

import android.util.Log;

import com.solrimex.www.binding.TextTransformer;

public class ShutterHintProvider implements TextTransformer {
    final String isoHint = "在室内或黑暗环境,建议设置更高的快门时间来提高亮度.\n或切换到夜景模式.\nISO过高会增加画面的噪点.";
    final String shutterHint = "快门大于1/10s时,画面亮度增加不会在预览画面中体现.\n可以根据拍摄后查看拍摄效果再适当增加或降低.\n请保持相机稳定后拍摄.";

    @Override
    public String encode(String input) {
        String result = null;
        input = input.replace("(自动)", "");
        try {
            // Any input that still fails to parse after the auto marker is removed returns null.
            if(Integer.parseInt(input) >= 800){
               result = isoHint;
            }
        }catch(Exception e){

        }
        return result;
    }

    @Override
    public String decode(String input) {
        String hint = null;
        try{
        if(!input.equals("自动")){
            if(input.contains("/")){
                // For example, "1/8s" becomes denominator 8, below 10, and gets the hint, while
                // "1/30s" does not. Non-automatic values without a slash always get the hint.
                if(Integer.parseInt(input.replace("(自动)","").replace("s","").split("/")[1]) < 10){
                    hint = shutterHint;
                }
            }else{
                hint = shutterHint;
            }
        }
        }catch(Exception e){
            Log.e("HandlerISO", "onShutterChangeListener:"+e);
        }
        return hint;
    }
}
