package com.quanelin.android.health.entity;

/**
 * Profile data. height, weight, point, groupNumber and isVip are strings and may be null. Without
 * a toString override, logging the object prints only the class name and hash, not identityCard,
 * mobile or realName.
 */
public class PersonInfoEntity {
    private String avatar;
    private String birthday;
    private String collect;
    private String email;
    private String gender;
    private String groupNumber;
    private String height;
    private String identityCard;
    private String isVip;
    private String mobile;
    private String nickName;
    private String point;
    private String realName;
    private String securityID;
    private String weight;

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCollect() {
        return collect;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getHeight() {
        return height;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPoint() {
        return point;
    }

    public String getRealName() {
        return realName;
    }

    public String getSecurityID() {
        return securityID;
    }

    public String getWeight() {
        return weight;
    }
}
