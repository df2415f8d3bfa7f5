/*
 * Runs one stitch directly on the calling thread, bypassing the queue. It calls stitchInJNI with a
 * 640x320 output, fixed table paths, one output path and four input pictures.
 */
package com.solrimex.stitch;

/**
 * 示例代码
 */
public class StitchDemo {
    /**
     * 初始化
     */
    JNIStitch stitch = new JNIStitch();

    public void runDemo(){
        stitch.stitchInJNI(640 , 320, "/mnt/sdcard/swdownload/template/600871855e4a.table.info", "/mnt/sdcard/swdownload/template/600871855e4a.table", "/mnt/sdcard/swdownload/ALI_SAVE/Cam855E4A_1504149081_result.jpg",
                "/sdcard/swdownload/ALI_SAVE/Cam855E4A_1504149081_2.JPG", "/sdcard/swdownload/ALI_SAVE/Cam855E4A_1504149081_3.JPG", "/sdcard/swdownload/ALI_SAVE/Cam855E4A_1504149081_4.JPG", "/sdcard/swdownload/ALI_SAVE/Cam855E4A_1504149081_5.JPG");
    }
}
