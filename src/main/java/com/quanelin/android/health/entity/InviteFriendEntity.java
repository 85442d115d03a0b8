package com.quanelin.android.health.entity;

/**
 * Read-only pair with no setters. Both fields stay null unless set reflectively.
 */
public class InviteFriendEntity {
    private String inviteCode;
    private String shareUrl;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
