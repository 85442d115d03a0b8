package com.calrovia.ble.bean;

import java.util.List;

public class PedometerWeather {
    private long updateTime;
    private List<PedometerWeatherFuture> weatherFutures;

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the stored list itself, null until written.
     */
    public List<PedometerWeatherFuture> getWeatherFutures() {
        return weatherFutures;
    }
}
