/*
 * A mutable holder with a no-argument constructor and a getter and setter per field; all five
 * fields start null and nothing is checked.
 */
package com.priralio.smart002v.notice.data;

/**
 * One popup notice as the server sent it: title, date, message, image address and target OS.
 */
public class NoticeDataInfo {
    public NoticeDataInfo() {}

    String title;
    String date;
    String message;
    /**
     * Notice downloads the image only when this is non-null and non-empty.
     */
    String imageUrl;
    String os;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
