/*
 * Records a time span with a state, HEALTH_WALKING (1) or RESTING (0). equals and hashCode use the
 * same three fields, so equal objects hash alike.
 */
package com.calrovia.ble.bean;

public class HealthWalkingState {

	public static final int HEALTH_WALKING = 1;
	public static final int RESTING = 0;

	private long startUTC;
	private long endUTC;
	private int state;

	/**
	 * A new object spans 0 to 0 in the HEALTH_WALKING state, so its duration is 0.
	 */
	public HealthWalkingState() {
		this.startUTC = 0;
		this.endUTC = 0;
		this.state = HEALTH_WALKING;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HealthWalkingState other = (HealthWalkingState) obj;
		if (endUTC != other.endUTC)
			return false;
		if (startUTC != other.startUTC)
			return false;
		if (state != other.state)
			return false;
		return true;
	}

	/**
	 * get sports state duration
	 */
	public long getDuration(){
		// No ordering is checked. A start of 100 and an end of 160 give 60, but an end before the
		// start gives a negative result.
		return this.endUTC - this.startUTC;
	}
	
	public long getEndUTC() {
		return endUTC;
	}

	public long getStartUTC() {
		return startUTC;
	}

	public int getState() {
		return state;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each 64-bit time into an int by XORing its high and low halves.
		result = prime * result + (int) (endUTC ^ (endUTC >>> 32));
		result = prime * result + (int) (startUTC ^ (startUTC >>> 32));
		result = prime * result + state;
		return result;
	}

	public void setEndUTC(long endUTC) {
		this.endUTC = endUTC;
	}

	public void setStartUTC(long startUTC) {
		this.startUTC = startUTC;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "SportsState [startUTC=" + startUTC + ", endUTC=" + endUTC + ", state=" + state + "]";
	}

}
