/*
 * Bundles two lists of DoctorTitleDeparmentEntity items, userTitles and deparments, in one
 * Serializable object. The accessors store and return the list references themselves, so a change
 * made to a returned list shows up in this object.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 职称、科室实体类
 */
public class DoctorTitleDepartmentMiddleEntity implements Serializable {

	private static final long serialVersionUID = 6825684484683956067L;
	private List<DoctorTitleDeparmentEntity> userTitles;
	private List<DoctorTitleDeparmentEntity> deparments;

	public List<DoctorTitleDeparmentEntity> getUserTitles() {
		return userTitles;
	}

	public void setUserTitles(List<DoctorTitleDeparmentEntity> userTitles) {
		this.userTitles = userTitles;
	}

	public List<DoctorTitleDeparmentEntity> getDeparments() {
		return deparments;
	}

	public void setDeparments(List<DoctorTitleDeparmentEntity> deparments) {
		this.deparments = deparments;
	}

}
