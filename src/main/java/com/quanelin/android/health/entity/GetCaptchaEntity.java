package com.quanelin.android.health.entity;

/**
 * Has no fields, so as a payload type it holds no data.
 */
public class GetCaptchaEntity {
}
