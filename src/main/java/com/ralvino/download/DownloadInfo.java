package com.ralvino.download;

import java.io.File;

/**
 * One file to download: its URL, the folder (file) and name it is saved under. progress is left to
 * the caller (DownloadTask reports the percentage through its listener, not here).
 */
public class DownloadInfo {
    private String url;
    private File file;
    private String fileName;
    private int progress;
    private boolean finished;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The folder the file is saved in. */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** Where the download is saved: the folder plus the file name. */
    File getTarget() {
        return new File(file, fileName);
    }
}
