/*
 * Worker thread for one StitchModel. It calls stitchInJNI with the model's fields and reports the
 * outcome through DoneCallback on this worker thread.
 */
package com.solrimex.stitch;

import android.util.Log;

public class StitchThread extends Thread {
    static String logTag = StitchThread.class.getSimpleName();
    StitchModel model;
    JNIStitch stitcher;
    DoneCallback callback;


    public StitchThread(JNIStitch stitch, StitchModel model, DoneCallback callback) {
        this.stitcher =stitch;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.i(logTag,"run");
        Log.i(logTag,"stitchModel.getPics():"+model.getPicPaths());
        // A missing picture fails the job before any native call.
        if(model.getPicPaths()==null){
            notifyDone(false);
            return;
        }
        try {
            stitcher.stitchInJNI(model.getWidth()  ,  model.getHeight(),   model.getTableInfoPath(),    model.getTablePath(),   model.getResultPath(),  model.getFirstPic(), model.getSecondPic(), model.getThirdPic(), model.getFourthPic());
            // Success means only that the native call returned without throwing a Java exception.
            notifyDone(true);
        }catch (Exception ex){
            ex.printStackTrace();
            notifyDone(false);
        }
    }

    public void notifyDone(boolean result) {
        if (callback != null) {
            callback.done(result, model);
        }
    }


    public interface DoneCallback {
        void done(boolean result, StitchModel stitchModel);
    }
}
