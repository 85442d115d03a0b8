/*
 * Carries five String result values, each set and read through a plain accessor pair with no
 * checks or conversion. All fields start as null, and unlike CHQEntity the class is not
 * Serializable.
 */
package com.quanelin.android.health.entity;

public class CHQResultEntity {
	/**
	 * Kept as a String, so a value like "85" stays text and is never parsed into a number here.
	 */
	private String point;
	private String result;
	private String securityID;
	private String identityCard;
	private String tips;

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSecurityID() {
		return securityID;
	}

	public void setSecurityID(String securityID) {
		this.securityID = securityID;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
