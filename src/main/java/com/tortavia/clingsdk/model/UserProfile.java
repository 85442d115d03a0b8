/*
 * Holds a member's profile as public fields, filled either one by one through the long constructor
 * or from a key/value map read with SdkUtils, and turned back into a map for upload. The map
 * setter and toUploadMap use overlapping but different key sets. A round trip therefore drops some
 * fields, such as email, phone and city, and sends others, such as the alarm settings, that the
 * setter never fills. toString prints only a short summary of the body and identity fields.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class UserProfile
{
    /**
     * Stays 0 until a constructor or setProfileWithMap assigns it; the map setter reads it from
     * "userid".
     */
    public int mMemberId = 0;       // User ID
    public String mMemberName;    // User Name
    public String mMemberEmail;   // User Email
    /**
     * 暱稱
     */
    public String mMemberNickName;// User Nick Name
    /**
     * 个性签名
     */
    public String mMemberSign;    // User Sign
    /**
     * 电话
     */
    public String mMemberPhone;   // User Phone

    /**
     * Filled only from the "bindphone" key and never uploaded.
     */
    public String mstrBindPhone;
    /**
     * 身高
     */
    public float mMemberHight;           // User Hight
    /**
     * 体重
     */
    public float mMemberWeight;          // User Weight
    /**
     * 头像
     */
    public String mAvatar;        // User avatar
    /**
     * 性别
     */
    public int mGender;
    /**
     * 步长
     */
    public float mStepLength;


    /**
     * Neither read from nor written to either map.
     */
    public int mnUnitType;

    public String mDatelocal;
    /**
     * 地址
     */
    public String mLocation;
    /**
     * 省
     */
    public String mProvince;
    /**
     * 市
     */
    public String mCity;
    /**
     * 行业
     */
    public String mIndustry;
    /**
     * 职业
     */
    public String mCareer;
    /**
     * 生日
     */
    public String mBirthday;

    /**
     * Read from "runlength" and uploaded under the same key. Of the next four fields, three are
     * only written to the upload map, as "runindoorlen", "hralarm" and "pcalarm", and
     * mnStepRateForRunLength appears in neither map.
     */
    public int mnRunLength;
    public int mnRunIndoorLength;
    public int mnStepRateForRunLength;
    public int mnHrAlarmRate;
    public int mnPaceAlarmZone;

    public UserProfile()
    {
        super();
    }


    public UserProfile(final UserProfileModel userProfile)
    {
        super();
        this.setProfile(userProfile);
    }

    /**
     * Assigns each argument to its field in order, with headUrl becoming mAvatar. The run, alarm,
     * bind-phone and unit fields keep their defaults of 0 or null.
     */
    public UserProfile(int memberId, String memberName, String memberEmail, String nickName, String sign, String phone,
                       float memberHight, float memberWeight, String headUrl, int gender, float stepLength, String dateLocal, String location, String province, String city, String industry, String career, String birthday)
    {
        mMemberId = memberId;
        mMemberName = memberName;
        mMemberEmail = memberEmail;
        mMemberNickName = nickName;
        mMemberSign = sign;
        mMemberPhone = phone;
        mMemberHight = memberHight;
        mMemberWeight = memberWeight;
        mAvatar = headUrl;
        mGender = gender;
        mStepLength = stepLength;
        mDatelocal = dateLocal;
        mLocation = location;
        mProvince = province;
        mCity = city;
        mIndustry = industry;
        mCareer = career;
        mBirthday = birthday;

    }


    public UserProfile(final Map<String, Object> dictContent)
    {
        super();
        this.setProfileWithMap(dictContent);
    }


    public void setProfile(final UserProfileModel userProfile)
    {
    }


    public void setProfileWithMap(final Map<String, Object> dictBundle)
    {

        // Every field below is overwritten with whatever SdkUtils returns, even when its key is
        // absent, while mMemberName is always set to an empty string rather than read.
        this.mMemberId = SdkUtils.getInt(dictBundle, "userid");

        this.mMemberName = "";
        this.mMemberEmail = SdkUtils.getString(dictBundle,  "email");
        this.mMemberNickName = SdkUtils.getString(dictBundle,"nickname");
        this.mMemberSign = SdkUtils.getString(dictBundle,"signature");
        this.mMemberPhone = SdkUtils.getString(dictBundle,"phone");
        this.mstrBindPhone = SdkUtils.getString(dictBundle,"bindphone");

        this.mMemberHight = SdkUtils.getFloat(dictBundle,"height");
        this.mMemberWeight = SdkUtils.getFloat(dictBundle,"weight");

        this.mAvatar = SdkUtils.getString(dictBundle,"avatar");

        this.mGender = SdkUtils.getInt(dictBundle,"gender");
        this.mStepLength = SdkUtils.getFloat(dictBundle,"stridelength");

        this.mDatelocal = SdkUtils.getString(dictBundle,"datelocal");
        this.mLocation = SdkUtils.getString(dictBundle,"location");
        this.mProvince = SdkUtils.getString(dictBundle,"province");
        this.mCity = SdkUtils.getString(dictBundle,"city");
        this.mIndustry = SdkUtils.getString(dictBundle,"industry");
        this.mCareer = SdkUtils.getString(dictBundle,"career");
        // The birthday uses the key "birthdate" both here and in toUploadMap.
        this.mBirthday = SdkUtils.getString(dictBundle,"birthdate");

        this.mnRunLength = SdkUtils.getInt(dictBundle,"runlength");

    }


    @Override
    public String toString()
    {
        // Uses the default locale; height and weight are rounded to whole numbers and stride
        // length to one decimal, e.g. 0.75 prints as 0.8.
        String output = "";
        output += "mMemberNickName: " + this.mMemberNickName;
        output += ", mMemberName: " + this.mMemberName;
        output += String.format(",mnRunLength:%d,", this.mnRunLength);
        output += String.format("mMemberHight:%.0f,", this.mMemberHight);
        output += String.format("mMemberWeight:%.0f,", this.mMemberWeight);
        output += String.format("mGender:%d,", this.mGender);
        output += String.format("mStepLength:%.1f,", this.mStepLength);
        output += String.format("mBirthday:%s,", this.mBirthday);

        return "{" + output + "}";
    }

    /** 把这个对象插入到一个map中返回
     */
    public Map<String, Object> toUploadMap(){
        // Values keep their own types, as boxed numbers and possibly null Strings, unlike the
        // all-String map built by the trail model.
        Map<String, Object> profileMap = new HashMap<String, Object>();

        profileMap.put("nickname",mMemberNickName);
        profileMap.put("signature",mMemberSign);
        profileMap.put("height",mMemberHight);
        profileMap.put("weight",mMemberWeight);
        profileMap.put("avatar",mAvatar);
        profileMap.put("gender",mGender);
        profileMap.put("stridelength",mStepLength);
        profileMap.put("province",mProvince);
        profileMap.put("industry",mIndustry);
        profileMap.put("birthdate",mBirthday);
        profileMap.put("runlength",mnRunLength);
        profileMap.put("runindoorlen",mnRunIndoorLength);
        profileMap.put("hralarm",mnHrAlarmRate);
        profileMap.put("pcalarm",mnPaceAlarmZone);

        return  profileMap;
    }
}
