/*
 * Queues stitch jobs (StitchModel) and runs them one at a time on a StitchThread that calls the
 * native methods. initOpen must be called first. It registers the instance in the static jniStitch
 * field and asks native code to build a table from a bundled video; stitchAsync throws until then.
 * Jobs share the static stitchModelList, and only its head runs. When a worker finishes, the done
 * callback reports to the job's own callback on the handler's thread, removes the job and starts
 * the next one.
 */
package com.solrimex.stitch;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JNIStitch {
    static String TAG = JNIStitch.class.getSimpleName();

    static
    {
        // Runs once when the class is initialized, and the native methods below resolve against
        // these libraries. System.loadLibrary throws UnsatisfiedLinkError if one is missing.
        System.loadLibrary("native-lib");
        System.loadLibrary("jpeg");

    }

    static JNIStitch jniStitch;
    static List<StitchModel> stitchModelList = new ArrayList<>();

    Context context;

    /**
     * new Handler() binds to the Looper of the thread that constructs the instance, so that thread
     * needs a Looper. Job callbacks are delivered on it.
     */
    Handler handler = new Handler();
    /**
     * Runs on the worker thread. The job is removed under the lock at once. Its running and
     * success flags and its own callback are updated later on the handler's thread. If the job has
     * no callback, or no instance is registered, nothing is posted.
     */
    static StitchThread.DoneCallback stitchThreadComplete = new StitchThread.DoneCallback() {
        @Override
        public void done(final boolean result, final StitchModel stitchModel) {

            synchronized (stitchModelList) {
                if(stitchModel.getCallback()!=null&&jniStitch!=null) {
                    jniStitch.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stitchModel.setRunning(false);
                            if(result){
                                stitchModel.setSuccess(true);
                            }
                            stitchModel.getCallback().done(result, stitchModel);
                        }
                    });
                }
                stitchModelList.remove(stitchModel);
            }
            // Runs outside the lock; runStitch takes the lock again to start the new head, if
            // there is one.
            runStitch();
        }
    };

    public static void createTable(String videoPath,String resultPath){
        if(null!=jniStitch){
            jniStitch.stitchJNI(videoPath,resultPath);
        }
    }

    static void runStitch(){
        synchronized (stitchModelList) {
            // Starts the head only while it is idle, so calling this again while a job runs starts
            // no second thread.
            if(stitchModelList.size()>0&&!stitchModelList.get(0).isRunning()){
                stitchModelList.get(0).setRunning(true);
                Log.i(TAG,"runStitch new StitchThread");
                new StitchThread(jniStitch,stitchModelList.get(0),stitchThreadComplete).start();
            }
        }
    }

    /**
     * Appends at the tail. The job starts now only if it became the idle head; otherwise the done
     * callback starts it in turn.
     */
    public static void stitchAsync(StitchModel stitchModel)throws Exception{
        if(null==jniStitch){
            throw new Exception("Please initJNIStitch.");
        }
        synchronized (stitchModelList) {
            stitchModelList.add(stitchModel);
        }
        runStitch();
    }

    /**
     * A job that is already running stays at the head until it finishes. Its done callback then
     * removes it, and runStitch starts whatever was queued after the clear.
     */
    public static void cleanAll(){
        synchronized (stitchModelList) {
            if(stitchModelList.size()>0&&stitchModelList.get(0).isRunning()){
                stitchModelList.subList(1, stitchModelList.size()).clear();
            }else {
                stitchModelList.clear();
            }
        }
    }



    public void initOpen(Context context,String videoPath){
        try {
            this.context = context;
            // Sets the static field, so the last instance to call initOpen serves every queued
            // job. It is set before the copy, so it stays set even if the copy below fails.
            this.jniStitch = this;
            File tempFile = new File(videoPath);
            // Any file already at videoPath is replaced by the asset's bytes.
            if(tempFile.exists()){
                tempFile.delete();
            }
            InputStream open = context.getResources().getAssets().open("open.mp4");
            int size = open.available();
            byte[] buffer = new byte[size];
            open.read(buffer);
            open.close();


            FileOutputStream fos = new FileOutputStream(tempFile);
            fos.write(buffer);
            fos.close();

            // The table goes beside the video, at videoPath plus ".table". Any exception from the
            // asset copy or this call is only printed.
            stitchJNI(videoPath, videoPath+".table");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initStitchInfo(int outWidth, int outHeight, String tableInfoPath, String tablePath, String assetVideoPath){
        int minIndex = getMinIndex(tableInfoPath);
        float[] midTheta = getMidPos(tableInfoPath);
        try {
            Log.i(TAG,"min_index:"+minIndex);
            Log.i(TAG,"mid_pos:"+ Arrays.toString(midTheta));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public float[][] getTableData(String tablePath) throws IOException{
        Log.i(TAG, "Float.SIZE"+Float.SIZE);
        int table_size = 1000 * 1000;
        // 1000*1000*16 = 16,000,000, only logged: the array below holds the file's floats.
        table_size *= 4*4;
        Log.i(TAG,"table_size"+table_size);
        File file = new File(tablePath);
        InputStream inputStream = new FileInputStream(file);
        DataInputStream dataInputStream = new DataInputStream(inputStream);

        float[][] buffers;
        try {
        // One row sized to the file length in four-byte floats, so a 400-byte file gives 100
        // slots. The finally block closes both streams even if a read throws.
        buffers = new float[1][(int) (file.length() / 4)];

        int index = 0;
        // Floats are read big-endian until the stream reports nothing available.
        while (dataInputStream.available() > 0) {
            // read sequentially
            float value = dataInputStream.readFloat();
            buffers[0][index] = value;
            index++;
        }
        } finally {
        dataInputStream.close();
        inputStream.close();
        }
        return buffers;
    }


    /**
     * Builds an int from four bytes starting at index, in little-endian order. The masks drop the
     * sign extension of negative bytes, so {0x00,0x00,0x80,0x3F} gives 0x3F800000, which is 1.0f.
     * index+3 must lie within b.
     */
    public static float byte2float(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }




    public native String  stitchJNI(String videoPath, String resultPath);

    public native void stitchInJNI (int outWidth, int outHeight, String tableInfoPath, String tablePath, String outPath, String pic1, String pic2, String pic3, String pic4);

    public native void initTable(int outWidth, int outHeight, String tableInfoPath, String tablePath);

    public native float[] getMidPos(String tablePath);

    public native int getMinIndex(String tableInfoPath);

    public native void runTest();

    public native void releaseTable();

    public native StitchInfo getStitchInfo(String tableInfoPath, String tablePath, String picPath);

}
