package com.zenritec.rave.ife.model;

public class FlightInfo {
    /**
     * Minutes to the destination, -1 while unknown.
     */
    public int timeToDestination = -1;

    public int getTimeToDestination() {
        return timeToDestination;
    }
}
