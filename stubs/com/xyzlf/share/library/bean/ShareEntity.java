// Stand-in for the xyzlf share library (com.xyzlf.share.library, not served): what is shared.
package com.xyzlf.share.library.bean;

public class ShareEntity {
    public String title;
    public String content;
    public String url;
    public String imgUrl;
    public int drawableId;

    public ShareEntity(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
