/*
 * Pairs a success flag and message with a BandStatus created up front.
 */
package com.quanelin.android.health.fitband.entity;

/**
 * 结果及Band的状态。
 *
 */
public class Response {
    public boolean success;
    public String message;
    public BandStatus status=new BandStatus();
}
