/*
 * Holds one group's details: text values, a member count, several flag-like values and a list of
 * MemberInfoEntity. Every value except the list is kept as a String. Each accessor reads or writes
 * one field with no checks, and all fields start as null.
 */
package com.quanelin.android.health.entity;

import java.util.List;

public class GroupInfoEntity {
	/**
	 * 群邀请码
	 */
	private String invitationCode;
	/**
	 * 群名称
	 */
	private String groupName;
	/**
	 * 群里人数
	 */
	private String memberNumber;
	/**
	 * 群说明
	 */
	private String groupDesc;
	/**
	 * 是否允许加群
	 */
	private String isAllowed;
	/**
	 * 群成员列表
	 */
	private List<MemberInfoEntity> memberList;

	/**
	 * 是否是群主
	 */
	private String isMaster;
	/**
	 * 头像。图片地址
	 */
	private String avatar;
	/**
	 * 群主姓名
	 */
	private String masterName;
	/**
	 *是否置顶
	 */
	private String top;

	/**
	 * 群主姓名
	 */
	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * memberNumber is held apart from memberList, and neither one updates the other. The stored
	 * count can therefore differ from memberList.size().
	 */
	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	/**
	 * isAllowed, isMaster and top are Strings, not booleans. Their getters return the text exactly
	 * as set, or null, so any test must compare string values.
	 */
	public String getIsAllowed() {
		return isAllowed;
	}

	public void setIsAllowed(String isAllowed) {
		this.isAllowed = isAllowed;
	}

	public List<MemberInfoEntity> getMemberList() {
		return memberList;
	}

	/**
	 * Stores the list reference itself without copying it, so later changes to that list are seen
	 * through getMemberList.
	 */
	public void setMemberList(List<MemberInfoEntity> memberList) {
		this.memberList = memberList;
	}

	public String getIsMaster() {
		return isMaster;
	}

	public void setIsMaster(String isMaster) {
		this.isMaster = isMaster;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}
}
