package com.calrovia.ble.bean;

public class PedometerWeatherFuture {
    private WeatherState weatherState;
    private int temperature1;
    private int temperature2;
    private int aqi;

    public enum WeatherState {
        /**
         * Commands match ordinal() today, 0 to 5; send getCommand, since reordering the constants
         * would change ordinal() but not command.
         */
        SUNNY(0x00), CLOUDY(0x01), OVERCAST(0x02), RAIN(0x03), SNOW(0x04), FOG(0x05);

        private final int command;

        WeatherState(int command) {
            this.command = command;
        }

        public int getCommand() {
            return command;
        }
    }

    public WeatherState getWeatherState() {
        return weatherState;
    }

    public int getTemperature1() {
        return temperature1;
    }

    public int getTemperature2() {
        return temperature2;
    }

    public int getAqi() {
        return aqi;
    }
}
