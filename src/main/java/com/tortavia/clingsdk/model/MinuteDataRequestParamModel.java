package com.tortavia.clingsdk.model;

import java.io.Serializable;

/**
 * Tag of a minute data request: whose data was asked for.
 */
public class MinuteDataRequestParamModel implements Serializable {
    /**
     * Serializable, so SdkUtils.deepCopy can copy it.
     */
    public int mnUserId;
}
