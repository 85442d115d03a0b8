package com.quanelin.android.health.entity;

public class ExchangePointEntity {
    /**
     * giftPoint is a string, so callers parse it before comparing it with a point balance.
     */
    private String giftName;
    private String giftPic;
    private String giftPoint;
    private String giftUrl;

    public String getGiftName() {
        return giftName;
    }

    public String getGiftPic() {
        return giftPic;
    }

    public String getGiftPoint() {
        return giftPoint;
    }

    public String getGiftUrl() {
        return giftUrl;
    }
}
