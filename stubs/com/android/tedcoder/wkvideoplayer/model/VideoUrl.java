// Stand-in for the wkvideoplayer model VideoUrl (com.android.tedcoder.wkvideoplayer, not served): a named video address passed between screens.
package com.android.tedcoder.wkvideoplayer.model;

import java.io.Serializable;

public class VideoUrl implements Serializable {
    private String formatUrl;

    public void setFormatName(String formatName) {
    }

    public String getFormatUrl() {
        return formatUrl;
    }

    public void setFormatUrl(String formatUrl) {
        this.formatUrl = formatUrl;
    }
}
