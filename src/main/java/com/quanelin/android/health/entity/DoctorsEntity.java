package com.quanelin.android.health.entity;

import java.util.List;

public class DoctorsEntity {
    /**
     * May be null when the list is absent.
     */
    private List<DoctorInfoEntity> doctorList;

    public List<DoctorInfoEntity> getDoctorList() {
        return doctorList;
    }
}
