/*
 * Carries flight progress data; timeToDestination stays -1 until a value is set, which
 * BottomBarView shows as unknown.
 */
package com.zenritec.rave.ife.model;

public class FlightInfo {
    public int timeToDestination = -1;

    public int getTimeToDestination() {
        return timeToDestination;
    }
}
