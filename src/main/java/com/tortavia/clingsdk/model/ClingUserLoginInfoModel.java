package com.tortavia.clingsdk.model;

/**
 * A user's stored login: name, password, tokens, cling id and profile.
 */
public class ClingUserLoginInfoModel {
    public String mstrUserName;
    public String mstrPassword;
    public String mstrClingId;
    public String mstrAccessToken;
    public String mstrRequestToken;
    public String mstrUserProfileJsonString;
    /**
     * -1 marks no logged-in user; reset() puts it back to this value.
     */
    public int mnUserId = -1;
    /**
     * Not cleared by reset(), so the last login time outlives a logout.
     */
    public long mlLastLoginTimestamp;
    public int mIsDefaultUser;

    /** Forgets the tokens and ids of the logged-out user; the user name stays. */
    public void reset() {
        mstrPassword = null;
        mstrClingId = null;
        mstrAccessToken = null;
        mstrRequestToken = null;
        mstrUserProfileJsonString = null;
        mnUserId = -1;
        mIsDefaultUser = 0;
    }
}
