/*
 * Groups four lists into one Serializable object, filled either by the four-argument constructor
 * or by setters after the no-argument one. Three of the lists hold HealthRiskList items and one
 * holds TrendList items.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;
import java.util.List;

public class HealthCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<HealthRiskList> healthRiskList;
	private List<HealthRiskList> diseaseList;
	private List<TrendList> trendList;
	private List<HealthRiskList> diseaseRiskList;

	/**
	 * Stores the four list references as passed, without copying them. Three parameters share the
	 * type List<HealthRiskList>, so the compiler cannot catch two of them being swapped; the order
	 * is healthRiskList, diseaseList, trendList, diseaseRiskList.
	 */
	public HealthCondition(List<HealthRiskList> healthRiskList, List<HealthRiskList> diseaseList, List<TrendList> trendList, List<HealthRiskList> diseaseRiskList) {
		super();
		this.healthRiskList = healthRiskList;
		this.diseaseList = diseaseList;
		this.trendList = trendList;
		this.diseaseRiskList = diseaseRiskList;
	}

	/**
	 * Leaves all four lists null, so callers must handle null until the setters run.
	 */
	public HealthCondition() {
		super();
	}

	public List<HealthRiskList> getHealthRiskList() {
		return healthRiskList;
	}

	public void setHealthRiskList(List<HealthRiskList> healthRiskList) {
		this.healthRiskList = healthRiskList;
	}

	public List<HealthRiskList> getDiseaseList() {
		return diseaseList;
	}

	public void setDiseaseList(List<HealthRiskList> diseaseList) {
		this.diseaseList = diseaseList;
	}

	public List<TrendList> getTrendList() {
		return trendList;
	}

	public void setTrendList(List<TrendList> trendList) {
		this.trendList = trendList;
	}

	public List<HealthRiskList> getDiseaseRiskList() {
		return diseaseRiskList;
	}

	public void setDiseaseRiskList(List<HealthRiskList> diseaseRiskList) {
		this.diseaseRiskList = diseaseRiskList;
	}

}
