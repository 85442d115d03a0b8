package com.tortavia.clingsdk.model;

/**
 * Step rate paired with the distance it covers.
 */
public class ClingStrideModel {
    public int      mnStepRate;
    public float    mfDistance;
}
