/*
 * Holds one grid photo: its thumbnail path, capture time, file name, scene and the section id used
 * to group items under headers. The capture time is stored with an underscore between date and
 * time, and both getLabel and getDisplayTime replace it with a space when they read it.
 */
package com.ralvino.stickyheadergridview;

public class PhotoItem2
{
    /**
     * Stays 0 until setSectionId is called. The activity assigns ids so that items with equal
     * labels share one.
     */
    private int sectionId;
    private String thumbPath;
    private String captureTime;
    private String fileName;
    private String scene;
    
    public PhotoItem2(String thumbPath, String captureTime)
    {
        this.thumbPath = thumbPath;
        this.captureTime = captureTime;
    }
    
    public PhotoItem2(String thumbPath, String captureTime, String fileName,String scene)
    {
        this.thumbPath = thumbPath;
        this.captureTime = captureTime;
        this.fileName = fileName;
        this.scene = scene;
    }

    public String getThumbPath()
    {
        return thumbPath;
    }
    
    public void setThumbPath(String thumbPath)
    {
        this.thumbPath = thumbPath;
    }
    
    /**
     * The label joins the display time and the scene, so items are grouped by both. With the
     * two-argument constructor, scene stays null and is appended as the text null. This method and
     * getDisplayTime throw if captureTime is null.
     */
    public String getLabel()
    {
        return "采集时间:"+captureTime.replace("_", " ")+" 场景:"+scene;
    }
    
    public void setCaptureTime(String captureTime)
    {
        this.captureTime = captureTime;
    }
    
    public String getDisplayTime()
    {
        return captureTime.replace("_", " ");
    }

	public String getScene() {
		return scene;
	}


	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public int getSectionId() {
		return sectionId;
	}


	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
    
    
}
