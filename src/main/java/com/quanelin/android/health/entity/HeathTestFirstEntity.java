/*
 * Groups one TizhiTest with two lists of MentalTestEntity. Each accessor stores or returns a
 * reference as given, with no copying.
 */
package com.quanelin.android.health.entity;

import java.util.List;

/**
 * 健康测试首页
 */
public class HeathTestFirstEntity {
	private TizhiTest tizhiTest;
	private List<MentalTestEntity> mentalTest;
	/**
	 * Shares its element type with mentalTest, so the two lists are told apart only by the field
	 * they sit in.
	 */
	private List<MentalTestEntity> evaluation;

	public TizhiTest getTizhiTest() {
		return tizhiTest;
	}

	public void setTizhiTest(TizhiTest tizhiTest) {
		this.tizhiTest = tizhiTest;
	}

	public List<MentalTestEntity> getMentalTest() {
		return mentalTest;
	}

	public void setMentalTest(List<MentalTestEntity> mentalTest) {
		this.mentalTest = mentalTest;
	}

	public List<MentalTestEntity> getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(List<MentalTestEntity> evaluation) {
		this.evaluation = evaluation;
	}

}
