/*
 * Runs the camera screen through one native multi-stream player. The constructor looks up the same
 * buttons, icons and surfaces, then hands all four camera URLs and the Surfaces of the four
 * surface views to a RalvinoVideoPlayer. Starting playback first asks the connection presenter
 * whether the camera is connected. If it is not, the first CameraHandler shows a retry action with
 * a fixed message; if it is, every stream starts and the loading indicator is hidden. Camera
 * buttons stop the streams, set singleCamera, restyle the buttons and start all streams again
 * without changing any URL.
 */
package com.solrimex.www.v2Activity.video;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.connect.CameraHandler;
import com.ralvino.ndk.RalvinoVideoPlayer;
import com.ralvino.animation.ViewAnimations;

public class CameraVideoPanelLegacy implements View.OnClickListener{

    ActivityHost host;
    SurfaceView mainSurface;
    SurfaceView[] surfaceViews = new SurfaceView[4];
    RalvinoVideoPlayer nativePlayer;
    String defaultUrl = "rtsp://192.168.42.1/live";
    String[] cameraUrls = new String[]{"rtsp://192.168.16.2/live","rtsp://192.168.16.3/live","rtsp://192.168.16.4/live","rtsp://192.168.16.5/live"};
    boolean singleCamera = true;
    /**
     * Taken once in the constructor from surfaceViews, in the same 0–3 camera order as cameraUrls.
     */
    Surface[] surfaces = new Surface[4];

    private FrameLayout mainFrame;

    /**
     * Index 0 is the all button and 1–4 are single cameras.
     */
    Button[] cameraButtons = new Button[5];
    ImageView[] cameraIcons = new ImageView[4];
    public static int bgUnconnected = R.drawable.bg_radius_unconnect;
    public static int bgGreen = R.drawable.bg_radius_green;
    public static int bgRedPrimary = R.drawable.bg_radius_red;
    public static int bgRedSecondary = R.drawable.bg_radius_red;


    private FrameLayout oneViewFrame;
    RelativeLayout fourViewLayout;
    /**
     * Built per slot; they consume what 1–3 without acting on them.
     */
    private Handler[] playerHandlers = new Handler[4];

    /**
     * Handlers are created first; because they use the no-argument Handler constructor, the panel
     * must be built on a thread with a Looper.
     */
    public CameraVideoPanelLegacy(ActivityHost host){
        this.host = host;

        createPlayerHandler(0);
        createPlayerHandler(1);
        createPlayerHandler(2);
        createPlayerHandler(3);

        oneViewFrame = (FrameLayout)host.context().findViewById(R.id.videoV2one);
        fourViewLayout = (RelativeLayout)host.context().findViewById(R.id.videoV2four);
        cameraButtons[0] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_all);
        cameraButtons[1] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_1);
        cameraButtons[2] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_2);
        cameraButtons[3] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_3);
        cameraButtons[4] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_4);
        mainSurface = (SurfaceView)host.context().findViewById(R.id.videoView);
        surfaceViews[0] = (SurfaceView)host.context().findViewById(R.id.surfaceView1);
        surfaceViews[1] = (SurfaceView)host.context().findViewById(R.id.surfaceView2);
        surfaceViews[2] = (SurfaceView)host.context().findViewById(R.id.surfaceView3);
        surfaceViews[3] = (SurfaceView)host.context().findViewById(R.id.surfaceView4);
        mainFrame = (FrameLayout)host.context().findViewById(R.id.surfaceFrame);

        mainSurface.setOnClickListener(this);
        mainFrame.setOnClickListener(this);

        cameraIcons[0] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_1);
        cameraIcons[1] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_2);
        cameraIcons[2] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_3);
        cameraIcons[3] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_4);

        //init surface
        for(int i = 0; i < 4; i++){
            // The Surface objects are read from each holder at construction time and the same
            // objects go to the native player below.
            surfaces[i] = surfaceViews[i].getHolder().getSurface();
            cameraButtons[i].setOnClickListener(this);
        }
        cameraButtons[4].setOnClickListener(this);

        // One native player holds all four streams; setUrls and setSurfaces both receive arrays in
        // camera order.
        nativePlayer = new RalvinoVideoPlayer();
        nativePlayer.setUrls(cameraUrls);
        nativePlayer.setSurfaces(surfaces);
    }

    /**
     * index 0–3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setCameraIcon(int index,int resId){
        cameraIcons[index].setImageResource(resId);
    }

    public void showCameraIcon(int index){
        ViewAnimations.blink(cameraIcons[index]);
    }

    public void hideCameraIcon(int index){
        ViewAnimations.stopBlink(cameraIcons[index]);
    }

    public void setAllCameraIcons(int resId){
        for(ImageView img: cameraIcons ){
            img.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View view) {
        // selectCamera resets every button before selectButton highlights the clicked one and
        // restarts playback.
        switch (view.getId()) {
            case R.id.v2Video_btn_camera_1:
                selectCamera(1);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_2:
                selectCamera(2);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_3:
                selectCamera(3);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_4:
                selectCamera(4);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_all:
                selectCamera(0);
                selectButton(view);
                break;
            case R.id.videoViewFinder:
            case R.id.surfaceFrame:
            case R.id.videoView:
                host.hideAllDialog();
                break;
        }
    }

    /**
     * view must be a Button; playback restarts after the restyle, subject to the connection check
     * in startPlayback.
     */
    private void selectButton(View view){
        ColorStateList csl= host.context().getBaseContext().getResources().getColorStateList(R.color.black);
        ((Button)view).setBackgroundResource(R.drawable.btn_camera_un);
        ((Button)view).setTextColor(csl);
        startPlayback();
    }

    /**
     * Only the flag depends on the index: 0 sets singleCamera and 1–4 clear it. No stream address
     * is switched, since the native player already holds all four.
     */
    public void selectCamera(int cameraIndex){
        //stop current camera playback
        stopPlayback();
        //set single flag
        if(cameraIndex == 0) {
            singleCamera = true;

        }else {
            singleCamera = false;
        }

        ColorStateList csl= host.context().getBaseContext().getResources().getColorStateList(R.color.white);
        for(Button btn: cameraButtons){
            btn.setBackgroundResource(R.drawable.btn_camera_pre);
            btn.setTextColor(csl);
        }

    }

    public void play(){
        startPlayback();
    }

    public void stop(){
        stopPlayback();
    }

    private void startPlayback(){
        // Without a connection nothing starts and the loading indicator is left as it was; the
        // first CameraHandler offers a retry instead.
        if(!CameraConnectPresenter.getInstance().isCameraConnected()){
            CameraHandler.getInstances()[0].showRetryAction("相机尚未就绪,无法播放视频流");
        }else {
            // All streams start together before loading is hidden.
            nativePlayer.startAll();
            host.hideLoading();
        }

    }

    private void stopPlayback(){
        nativePlayer.stop();
    }

    /**
     * what 1, 2 and 3 are swallowed with no action; other codes get the default Handler handling.
     */
    private void createPlayerHandler(final int index){
        playerHandlers[index] = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }
}
