/*
 * Data-access contract for the shortcut-app and trip tables. Rows are keyed by integer ids, and
 * shortcut apps also by package name. CarLauncherDatabase hands out a TripDaoImpl as the
 * implementation.
 */
package com.sm.drivesafe.database;

import java.util.List;

/**
 * Reads and writes the shortcut apps (TblSelectedApps) and the trips (TblTrip). TripDaoImpl
 * implements it over the Room database.
 */
public interface CarLauncherDao {

    int deleteSelectedApp(int appId);

    SelectedApp getSelectedAppByPackage(String appPackage);

    List<SelectedApp> getAllSelectedApps();

    void insertSelectedApp(SelectedApp selectedApp);

    void insertTrip(Trip trip);

    int deleteTrip(int tripId);

    List<Trip> getAllTrips();

    int getLastTripId();

    Trip getTripById(int tripId);
}
