package com.tortavia.clingsdk.model;

import java.io.Serializable;

/**
 * Tag of a minute data request: whose data, and the range asked for.
 */
public class MinuteDataRequestParamModel implements Serializable {
    public int mnUserId;
    public long mlStartTime;
    public long mlEndTime;
}
