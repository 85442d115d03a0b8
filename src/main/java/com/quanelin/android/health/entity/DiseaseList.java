/*
 * Pairs a name with a descUrl string. The two-argument constructor fills both fields at once,
 * while the no-argument one leaves both null until the setters run.
 */
package com.quanelin.android.health.entity;

/**
 * 疾病列表
 */
public class DiseaseList {
	private String descUrl;
	private String name;

	public DiseaseList(String descUrl, String name) {
		super();
		this.descUrl = descUrl;
		this.name = name;
	}

	public DiseaseList() {
		super();
	}

	public String getDescUrl() {
		return descUrl;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
