/*
 * Implements CarLauncherDao for a RoomDatabase with hand-written SQL over two tables,
 * TblSelectedApps and TblTrip. The constructor builds two insertion adapters and two delete
 * statements once, and each call acquires, binds, runs and releases them. Writes run inside a
 * transaction that commits only when setTransactionSuccessful is reached, so an exception leaves
 * the table unchanged. Reads acquire a pooled RoomSQLiteQuery, resolve column indexes by name,
 * copy each cursor row into a new entity, then close the cursor and release the query in finally.
 */
package com.sm.drivesafe.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class TripDaoImpl implements CarLauncherDao {
    /**
     * Every method goes through this database, which owns the transactions that the adapters and
     * statements below run in.
     */
    private final RoomDatabase database;
    /**
     * Each adapter turns its createQuery text into a statement and binds one entity per insert.
     */
    private final EntityInsertionAdapter<SelectedApp> selectedAppInsertionAdapter;
    private final EntityInsertionAdapter<Trip> tripInsertionAdapter;
    /**
     * Shared delete statements: acquire hands out the compiled statement and release gives it
     * back, so each acquire must be paired with a release in finally.
     */
    private final SharedSQLiteStatement deleteSelectedAppStatement;
    private final SharedSQLiteStatement deleteTripStatement;

    public TripDaoImpl(RoomDatabase database) {
        this.database = database;
        this.selectedAppInsertionAdapter = new EntityInsertionAdapter<SelectedApp>(database) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint conflict, such as a duplicate appId, throw
                // instead of replacing the row. nullif turns a bound id of 0 into NULL so SQLite
                // picks a new key, while any nonzero id is inserted as given.
                return "INSERT OR ABORT INTO `TblSelectedApps`(`appId`,`appName`,`appPackage`,`isSelectedApp`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SelectedApp selectedApp) {
                bindValues(statement, selectedApp);
            }

            // Parameter positions must match the column list in createQuery: 1 appId, 2 appName, 3
            // appPackage, 4 isSelectedApp, 5 type. Null strings go through bindNull because
            // bindString does not accept null.
            public void bindValues(SupportSQLiteStatement stmt, SelectedApp value) {
                stmt.bindLong(1, value.getAppId());
                if (value.getAppName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAppName());
                }
                if (value.getAppPackage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAppPackage());
                }
                // SQLite has no boolean type, so true is stored as 1 and false as 0.
                stmt.bindLong(4, value.isSelected() ? 1 : 0);
                stmt.bindLong(5, value.getType());
            }
        };
        this.tripInsertionAdapter = new EntityInsertionAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                // Same scheme as the app insert: a tripId of 0 becomes NULL and is auto-assigned,
                // and a nonzero id that already exists aborts the insert.
                return "INSERT OR ABORT INTO `TblTrip`(`tripId`,`tripName`,`speedLimit`,`averageSpeed`,`maxSpeed`,`distance`,`statTimeDate`,`endTime`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Trip trip) {
                bindValues(statement, trip);
            }

            // Nine parameters in column order; the five string fields get the null check, and the
            // two times and the flag are bound as integers.
            public void bindValues(SupportSQLiteStatement stmt, Trip value) {
                stmt.bindLong(1, value.getTripId());
                if (value.getTripName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTripName());
                }
                if (value.getSpeedLimit() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSpeedLimit());
                }
                if (value.getAverageSpeed() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAverageSpeed());
                }
                if (value.getMaxSpeed() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMaxSpeed());
                }
                if (value.getDistance() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDistance());
                }
                stmt.bindLong(7, value.getStatTimeDate());
                stmt.bindLong(8, value.getEndTime());
                stmt.bindLong(9, value.isSelected() ? 1 : 0);
            }
        };
        this.deleteSelectedAppStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The single parameter is the appId of the row to remove.
                return "delete from TblSelectedApps  WHERE TblSelectedApps.appId =?";
            }
        };
        this.deleteTripStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The single parameter is the tripId of the row to remove.
                return "delete from TblTrip  WHERE TblTrip.tripId =?";
            }
        };
    }

    @Override
    public int deleteSelectedApp(int appId) {
        // Throws if called inside a suspending transaction, where this blocking call is not
        // allowed.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteSelectedAppStatement.acquire();
        // Binding happens before the transaction begins; the finally block releases the statement
        // whether the delete succeeds or throws.
        stmt.bindLong(1, appId);
        this.database.beginTransaction();
        try {
            // Row count removed: 1 when a row with that appId exists, 0 when none does, since
            // appId is the primary key.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise the delete is
            // rolled back.
            this.database.endTransaction();
            this.deleteSelectedAppStatement.release(stmt);
        }
    }

    @Override
    public SelectedApp getSelectedAppByPackage(String appPackage) {
        SelectedApp _result;
        // Pooled query sized for one argument. A null package is bound as NULL, and because = NULL
        // is never true in SQL, that lookup finds no row and the method returns null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * From TblSelectedApps where TblSelectedApps.appPackage =?", 1);
        if (appPackage == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, appPackage);
        }
        this.database.assertNotSuspendingTransaction();
        // The false argument tells DBUtil not to copy the cursor, so rows are read straight from
        // the query result.
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Indexes are looked up by name once, before any row is read, so the column order of
            // SELECT * does not matter; a missing column throws IllegalArgumentException.
            int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectedApp");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // Only the first matching row is used: if several rows share a package the rest are
            // ignored, and with no match the result is null.
            if (_cursor.moveToFirst()) {
                _result = new SelectedApp();
                _result.setAppId(_cursor.getInt(_cursorIndexOfAppId));
                _result.setAppName(_cursor.getString(_cursorIndexOfAppName));
                _result.setAppPackage(_cursor.getString(_cursorIndexOfAppPackage));
                // Any nonzero stored value maps to true.
                _result.setSelected(_cursor.getInt(_cursorIndexOfSelected) != 0);
                _result.setType(_cursor.getInt(_cursorIndexOfType));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SelectedApp> getAllSelectedApps() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * From TblSelectedApps", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectedApp");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // The list is sized from the cursor count and is empty, never null, when the table has
            // no rows.
            List<SelectedApp> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                SelectedApp _item = new SelectedApp();
                _item.setAppId(_cursor.getInt(_cursorIndexOfAppId));
                _item.setAppName(_cursor.getString(_cursorIndexOfAppName));
                _item.setAppPackage(_cursor.getString(_cursorIndexOfAppPackage));
                _item.setSelected(_cursor.getInt(_cursorIndexOfSelected) != 0);
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertSelectedApp(SelectedApp selectedApp) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A constraint failure throws here, before setTransactionSuccessful, so endTransaction
            // rolls the insert back and the exception reaches the caller.
            this.selectedAppInsertionAdapter.insert(selectedApp);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertTrip(Trip trip) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The generated key is discarded, so the caller's Trip still holds tripId 0
            // afterwards.
            this.tripInsertionAdapter.insert(trip);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteTrip(int tripId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteTripStatement.acquire();
        stmt.bindLong(1, tripId);
        this.database.beginTransaction();
        try {
            // Returns 1 when a trip with that id was removed and 0 when none matched.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteTripStatement.release(stmt);
        }
    }

    @Override
    public List<Trip> getAllTrips() {
        // Highest tripId first; for example, ids 1, 2 and 3 come back as 3, 2, 1.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * From TblTrip ORDER BY  TblTrip.tripId DESC", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
            int _cursorIndexOfTripName = CursorUtil.getColumnIndexOrThrow(_cursor, "tripName");
            int _cursorIndexOfSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedLimit");
            int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
            int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            int _cursorIndexOfStatTimeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "statTimeDate");
            int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            // Each row becomes a new Trip, and an empty table yields an empty list.
            List<Trip> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Trip _item = new Trip();
                _item.setTripId(_cursor.getInt(_cursorIndexOfTripId));
                _item.setTripName(_cursor.getString(_cursorIndexOfTripName));
                _item.setSpeedLimit(_cursor.getString(_cursorIndexOfSpeedLimit));
                _item.setAverageSpeed(_cursor.getString(_cursorIndexOfAverageSpeed));
                _item.setMaxSpeed(_cursor.getString(_cursorIndexOfMaxSpeed));
                _item.setDistance(_cursor.getString(_cursorIndexOfDistance));
                // Times are read with getLong to match the bindLong used on insert.
                _item.setStatTimeDate(_cursor.getLong(_cursorIndexOfStatTimeDate));
                _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _item.setSelected(_cursor.getInt(_cursorIndexOfSelected) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getLastTripId() {
        // Aggregate query with no WHERE clause. With ids 2, 5 and 9 present it returns 9, and
        // after deleteTrip(9) it returns 5.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select MAX(TblTrip.tripId) From TblTrip ", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Column 0 is the only column, the MAX value; the return 0 after this block covers a
            // cursor with no row.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            }
            return 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Trip getTripById(int tripId) {
        Trip _result;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * From TblTrip where TblTrip.tripId =?", 1);
        // tripId is a primitive int, so unlike the package lookup no null branch is needed.
        _statement.bindLong(1, tripId);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
            int _cursorIndexOfTripName = CursorUtil.getColumnIndexOrThrow(_cursor, "tripName");
            int _cursorIndexOfSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedLimit");
            int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
            int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            int _cursorIndexOfStatTimeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "statTimeDate");
            int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            // tripId is the primary key, so at most one row matches, and no match returns null.
            if (_cursor.moveToFirst()) {
                _result = new Trip();
                _result.setTripId(_cursor.getInt(_cursorIndexOfTripId));
                _result.setTripName(_cursor.getString(_cursorIndexOfTripName));
                _result.setSpeedLimit(_cursor.getString(_cursorIndexOfSpeedLimit));
                _result.setAverageSpeed(_cursor.getString(_cursorIndexOfAverageSpeed));
                _result.setMaxSpeed(_cursor.getString(_cursorIndexOfMaxSpeed));
                _result.setDistance(_cursor.getString(_cursorIndexOfDistance));
                _result.setStatTimeDate(_cursor.getLong(_cursorIndexOfStatTimeDate));
                _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _result.setSelected(_cursor.getInt(_cursorIndexOfSelected) != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
