package com.sm.drivesafe.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "TblSelectedApps")
public class SelectedApp implements Serializable {

    /**
     * An appId of 0 is bound through nullif(?, 0) on insert, so SQLite assigns the key instead.
     */
    @PrimaryKey(autoGenerate = true)
    private int appId;

    private String appName;

    private String appPackage;

    /**
     * Stored as integer 0 or 1 in column isSelectedApp, and any nonzero value reads back as true.
     */
    @ColumnInfo(name = "isSelectedApp")
    private boolean selected;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getType() {
        return type;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }
}
