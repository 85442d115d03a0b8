/*
 * Holds the same two fields as DiseaseList and HealthRiskList, yet it is a separate type, so one
 * cannot be passed where another is expected. Unlike HealthRiskList, it is not Serializable.
 */
package com.quanelin.android.health.entity;

/**
 * 疾病风险列表
 */
public class DiseaseRiskList {
	private String descUrl;
	private String name;

	public DiseaseRiskList(String descUrl, String name) {
		super();
		this.descUrl = descUrl;
		this.name = name;
	}

	public DiseaseRiskList() {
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
