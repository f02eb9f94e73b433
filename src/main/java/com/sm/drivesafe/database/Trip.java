/*
 * Room entity for table TblTrip, one row per trip, holding speed and distance figures as strings,
 * start and end times as longs and a selected flag. TripDaoImpl reads each field from the column
 * of the same name, except selected, which maps to column isSelected.
 */
package com.sm.drivesafe.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "TblTrip")
public class Trip implements Serializable {
    /**
     * Left at 0 before insert, the id becomes NULL through nullif(?, 0) and SQLite assigns the
     * key; inserting does not write that key back into this object.
     */
    @PrimaryKey(autoGenerate = true)
    private int tripId;
    private String tripName;
    /**
     * Speed and distance are kept as text, so an unset value is stored as SQL NULL and comes back
     * null rather than zero.
     */
    private String speedLimit;
    private String averageSpeed;
    private String maxSpeed;
    private String distance;
    /**
     * Written with bindLong and read with getLong, so the full 64-bit value survives a round trip.
     */
    private long statTimeDate;
    private long endTime;
    /**
     * New trips start unselected; the flag is stored as 1 or 0.
     */
    @ColumnInfo(name = "isSelected")
    private boolean selected = false;

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public void setStatTimeDate(long statTimeDate) {
        this.statTimeDate = statTimeDate;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTripName() {
        return tripName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSpeedLimit(String speedLimit) {
        this.speedLimit = speedLimit;
    }

    public String getSpeedLimit() {
        return speedLimit;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public long getStatTimeDate() {
        return statTimeDate;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSelected() {
        return selected;
    }
}
