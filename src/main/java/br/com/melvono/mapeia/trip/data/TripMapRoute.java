/*
 * Persists the route of a trip in the Route table of SQLite. Each row holds the start and end
 * coordinates plus the route steps, serialized as JSON text. Instances are plain holders filled by
 * setters. save inserts one, getRouteByTripId reads one back through getTripMapRouteByCursor, and
 * the two delete methods remove rows. Every database method obtains the writable database from the
 * given TripDB's helper.
 */
package br.com.melvono.mapeia.trip.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

public class TripMapRoute {
    public static final String TABLE_NAME = "Route";

    public static final String COLUMN_ROW_ID = "_id";
    public static final String COLUMN_TRIP_ROW_ID = "tripRowId";
    public static final String COLUMN_START_LATITUDE = "startLatitude";
    public static final String COLUMN_START_LONGITUDE = "startLongitude";
    public static final String COLUMN_END_LATITUDE = "endLatitude";
    public static final String COLUMN_END_LONGITUDE = "endLongitude";
    /**
     * Holds the steps array as its JSON string, produced by JSONArray.toString in save and parsed
     * back when a row is read.
     */
    public static final String COLUMN_STEPS = "steps";

    private LatLng startPoint;
    private LatLng endPoint;
    private JSONArray steps;

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public JSONArray getSteps() {
        return steps;
    }

    public void setSteps(JSONArray steps) {
        this.steps = steps;
    }

    /**
     * Counts the steps array. steps must have been set, because the array is dereferenced here.
     */
    public int getNumberSteps() {
        return steps.length();
    }

    /**
     * Save this TripMapRoute to database
     * @param tripRowId
     * @return long
     */
    public long save(TripDB tripDb, long tripRowId) {
        // startPoint, endPoint and steps are each dereferenced below, so all three must be set
        // before saving. Each point is split into two separate double columns.
        SQLiteDatabase mDb =  tripDb.mDbHelper.getWritableDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TRIP_ROW_ID, tripRowId);
        initialValues.put(COLUMN_START_LATITUDE, startPoint.latitude);
        initialValues.put(COLUMN_START_LONGITUDE, startPoint.longitude);
        initialValues.put(COLUMN_END_LATITUDE, endPoint.latitude);
        initialValues.put(COLUMN_END_LONGITUDE, endPoint.longitude);
        initialValues.put(COLUMN_STEPS, steps.toString());

        // insert returns the new row id, or -1 if the row could not be inserted.
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    public static TripMapRoute getRouteByTripId(TripDB tripDb, long tripRowId) {
        SQLiteDatabase mDb =  tripDb.mDbHelper.getWritableDatabase();
        Cursor cursor = mDb.query(TABLE_NAME, null, COLUMN_TRIP_ROW_ID + " = "  + tripRowId, null, null, null, null);

        TripMapRoute route = null;
        // Only the first matching row is turned into a route. When no row matches, the method
        // returns null.
        if (cursor.moveToFirst()) {
            route = getTripMapRouteByCursor(cursor);
        }
        cursor.close();

        return route;
    }

    /**
     * Delete a TripMapRoute by trip id
     * @param tripId
     */
    public static void deleteByTripId(TripDB tripDb, long tripId) {
        SQLiteDatabase mDb =  tripDb.mDbHelper.getWritableDatabase();
        // Removes every route row whose trip id matches, so several rows for one trip all go at
        // once.
        mDb.delete(TABLE_NAME, COLUMN_TRIP_ROW_ID + " = " + tripId , null);
    }

    public static void deleteAll(TripDB tripDb) {
        SQLiteDatabase mDb =  tripDb.mDbHelper.getWritableDatabase();
        // The condition on _id greater than zero selects every row with a positive id.
        mDb.delete(TABLE_NAME, COLUMN_ROW_ID + " > 0 " , null);
    }

    /**
     * Get a TripMapRoute instance by cursor
     * @param cursor
     * @return TripMapRoute
     */
    private static TripMapRoute getTripMapRouteByCursor(Cursor cursor) {
        double startLatitude = cursor.getDouble(cursor
                .getColumnIndex(COLUMN_START_LATITUDE));
        double startLongitude = cursor.getDouble(cursor
                .getColumnIndex(COLUMN_START_LONGITUDE));
        double endLatitude = cursor.getDouble(cursor
                .getColumnIndex(COLUMN_END_LATITUDE));
        double endLongitude = cursor.getDouble(cursor
                .getColumnIndex(COLUMN_END_LONGITUDE));
        String steps = cursor.getString(cursor
                .getColumnIndex(COLUMN_STEPS));

        TripMapRoute tripMapRoute = new TripMapRoute();
        tripMapRoute.setStartPoint(new LatLng(startLatitude, startLongitude));
        tripMapRoute.setEndPoint(new LatLng(endLatitude, endLongitude));
        // If the stored text is not a valid JSON array, the stack trace is printed and the route
        // is returned with steps left null.
        try {
            tripMapRoute.setSteps(new JSONArray(steps));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tripMapRoute;
    }
}
