package com.quanelin.android.health.db;

/**
 * 启动页图片，也是 /splash 返回的结构
 */
public class SplashImageTableItem {
    private int id;
    /**
     * url is where the image comes from; imageName is kept separately and is not derived from url.
     */
    private String url;
    /**
     * startDate and endDate are plain text; their format is whatever the source supplies.
     */
    private String startDate;
    private String endDate;
    private String imageName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
