/*
 * Describes one queued stitch job: output size (320x160 unless set), table paths, result path and
 * four input picture slots. JNIStitch and its callback write the running and success flags.
 */
package com.solrimex.stitch;

public class StitchModel {
    int width = 320;
    int height = 160;
    String tableInfoPath;
    String tablePath;
    String[] picPaths = new String[4];

    public StitchThread.DoneCallback getCallback() {
        return callback;
    }

    public void setCallback(StitchThread.DoneCallback callback) {
        this.callback = callback;
    }

    StitchThread.DoneCallback callback;

    String resultPath;
    boolean success = false;

    boolean running = false;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public String getTableInfoPath() {
        return tableInfoPath;
    }

    public void setTableInfoPath(String tableInfoPath) {
        this.tableInfoPath = tableInfoPath;
    }

    public String getTablePath() {
        return tablePath;
    }

    public void setTablePath(String tablePath) {
        this.tablePath = tablePath;
    }

    /**
     * Returns null while any of the four slots is unset. StitchThread relies on this to fail the
     * job without calling native code.
     */
    public String[] getPicPaths() {
        for (String picPath:picPaths){
            if(null==picPath){
                return null;
            }
        }
        return picPaths;
    }

    public void setPicPath(int index,String picPath) {
        // index must be 0 to 3, or the array throws ArrayIndexOutOfBoundsException.
        this.picPaths[index] = picPath;
    }

    public String getFirstPic(){
        return picPaths[0];
    }

    public String getSecondPic(){
        return picPaths[1];
    }

    public String getThirdPic(){
        return picPaths[2];
    }

    public String getFourthPic(){
        return picPaths[3];
    }
}
