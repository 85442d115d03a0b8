package com.quanelin.android.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员
 */
public class MemberInfoEntity implements Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String isMaster;

    public MemberInfoEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, avatar, isMaster. Changing the
     * order on one side without the other silently swaps values between fields.
     */
    protected MemberInfoEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        isMaster = in.readString();
    }

    /**
     * Android finds this static field by the exact name CREATOR when unparceling, so it must stay
     * public static final.
     */
    public static final Creator<MemberInfoEntity> CREATOR = new Creator<MemberInfoEntity>() {
        @Override
        public MemberInfoEntity createFromParcel(Parcel in) {
            return new MemberInfoEntity(in);
        }

        @Override
        public MemberInfoEntity[] newArray(int size) {
            return new MemberInfoEntity[size];
        }
    };

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(isMaster);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }
}
