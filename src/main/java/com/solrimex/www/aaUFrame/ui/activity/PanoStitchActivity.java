/*
 * Displays one panorama image on a GLSurfaceView. The image path comes from the "photoList" intent
 * extra, and only the first path is used. The activity finishes at once if the list is missing or
 * empty. When the library first asks for the bitmap, the activity starts the planet animation,
 * which returns to the normal view after three seconds.
 */
package com.solrimex.www.aaUFrame.ui.activity;

import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;

import java.util.ArrayList;

//拼接图片，即360全景图预览
public class PanoStitchActivity extends BasePanoActivity {
    ArrayList<String> photoPaths;
    private GLSurfaceView glSurfaceView;
    String tag = getClass().getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPaths = (ArrayList)getIntent().getSerializableExtra("photoList");    //从intent获取文件路径
        if(photoPaths != null && photoPaths.size() != 0) {
            // Order matters here: initVRLibrary sets vrLibrary, which addPlugin reaches through
            // getVRLibrary.
            initVRLibrary();      //初始化
            addPlugin();          //添加插件，即加上logo
            setContentView(getGlSurfaceView()); //显示GLSurfaceView
        } else {
            finish();
        }
    }

    public GLSurfaceView getGlSurfaceView() {
        // The view is created lazily, so the library's build call and setContentView share the
        // same view.
        if(glSurfaceView == null) {
            glSurfaceView = new GLSurfaceView(this);
        }
        return glSurfaceView;
    }

    //vrlibrary 库的配置
    public void initVRLibrary() {
        vrLibrary = MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)         //单屏
                .pinchEnabled(true)                                   //允许缩放
                .pinchConfig(new MDPinchConfig().setMin(0.6f).setMax(1f).setDefaultValue(0.6f)) //缩放范围
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH) //交互模式
                //加载位图
                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                        Log.i(PanoStitchActivity.this.tag, "photoList.get(0):" + PanoStitchActivity.this.photoPaths.get(0));
                        // The planet animation starts before the texture is handed over, and 3000
                        // schedules its return.
                        PanoStitchActivity.this.planetAnimation(3000);  //进入星球模式，3秒后退出
                        callback.texture(BitmapFactory.decodeFile(PanoStitchActivity.this.photoPaths.get(0)));
                        
                    }
                })
                .build(getGlSurfaceView());
    }

    public MDVRLibrary getVRLibrary() {
        return this.vrLibrary;
    }
}
