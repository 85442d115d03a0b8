/*
 * Pairs a name with a descUrl string in a Serializable object, built either empty or with both
 * values at once.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class HealthRiskList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String descUrl; //超链接
	private String name; //名称

	/**
	 * Leaves both fields null until the setters run.
	 */
	public HealthRiskList() {
		super();
	}

	public HealthRiskList(String descUrl, String name) {
		super();
		this.descUrl = descUrl;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescUrl() {
		return descUrl;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}
}
