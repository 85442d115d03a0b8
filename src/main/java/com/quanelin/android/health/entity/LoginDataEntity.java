package com.quanelin.android.health.entity;

/**
 * Default Java serialization depends on these field names and types. Renaming or retyping one
 * breaks reading instances serialized earlier.
 */
public class LoginDataEntity implements java.io.Serializable {
    private String userId;
    private String token;
    private String isBasicInfo;
    private String MIMCtoken;
    private String point;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getIsBasicInfo() {
        return isBasicInfo;
    }

    public String getMIMCtoken() {
        return MIMCtoken;
    }

    public String getPoint() {
        return point;
    }
}
