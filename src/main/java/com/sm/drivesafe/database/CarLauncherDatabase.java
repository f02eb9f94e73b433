/*
 * Room database that keeps both entities in one file behind a lazily built singleton, which is
 * tied to the application context it was built with. Callers call getInstance first and then
 * getCarLauncherDao. The DAO belongs to the instance that created it, so a DAO kept from a
 * replaced instance points at a closed database.
 */
package com.sm.drivesafe.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's database of shortcut apps and trips. One instance per process; its callers query on
 * the main thread, so main-thread queries are allowed.
 */
@Database(entities = {SelectedApp.class, Trip.class}, version = 1, exportSchema = false)
public abstract class CarLauncherDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "car_launcher.db";

    // Volatile, so the unlocked read in getInstance sees a database that another thread has fully
    // built and published.
    private static volatile CarLauncherDatabase instance;

    /**
     * The application the instance was built for. A process has one, so it is built once; a host
     * that starts a new application in the same process (a test run) gets a fresh database.
     */
    private Context appContext;

    private CarLauncherDao carLauncherDao;

    public static CarLauncherDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        CarLauncherDatabase current = instance;
        // This first check runs without the lock. It is repeated inside the lock because another
        // thread may have built or replaced the database in between.
        if (current == null || current.appContext != appContext) {
            synchronized (CarLauncherDatabase.class) {
                current = instance;
                if (current == null || current.appContext != appContext) {
                    // A database built for a different application context is closed before the
                    // new one replaces it.
                    if (current != null) {
                        current.close();
                    }
                    current = Room.databaseBuilder(appContext, CarLauncherDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                    // The context is recorded before the instance is published, so no thread sees
                    // the new database with a stale context.
                    current.appContext = appContext;
                    instance = current;
                }
            }
        }
        return current;
    }

    // Synchronized, so two threads asking at once share one TripDaoImpl instead of each creating
    // their own.
    public synchronized CarLauncherDao getCarLauncherDao() {
        if (carLauncherDao == null) {
            carLauncherDao = new TripDaoImpl(this);
        }
        return carLauncherDao;
    }
}
