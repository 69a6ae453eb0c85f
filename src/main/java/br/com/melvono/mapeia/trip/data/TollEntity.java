/*
 * Maps rows of the toll table to and from TollEntity objects, each tied to a trip through its trip
 * id. Every database method gets the writable database from the helper held by the given TripDB,
 * so TripDB.open() must have run first; before that the helper field is null. The instance methods
 * write this object's fields, while the static methods query or delete by row id or trip id and
 * build objects through one shared cursor reader.
 */
package br.com.melvono.mapeia.trip.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TollEntity {

	/**
	 * SQLite treats table names without regard to case, so this matches the lowercase toll table
	 * that TripDB creates.
	 */
	public final static String TABLE_NAME = "Toll";

	public final static String COLUMN_ROW_ID = "_id";
	public final static String COLUMN_TRIP_ID = "tripId";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_LATITUDE = "latitude";
	public final static String COLUMN_LONGITUDE = "longitude";
	public final static String COLUMN_PRICE = "price";

	/**
	 * Set by SQLite when the row is inserted; on an object built in code it stays 0 until set, and
	 * save does not write the new id back here.
	 */
	private long id;
	private long tripId;
	private String name;
	private double latitude;
	private double longitude;
	private double price;

	/*
	 * Getters and setters
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTripId() {
		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/*
	 * Database Methods
	 */
	public long save(TripDB tripDb) {
		// Inserts a new row without the id, so SQLite's autoincrement picks it; the result is the
		// new row id, or -1 if the insert fails.
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_TRIP_ID, tripId);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_LATITUDE, latitude);
		initialValues.put(COLUMN_LONGITUDE, longitude);
		initialValues.put(COLUMN_PRICE, price);

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	public long update(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_TRIP_ID, tripId);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_LATITUDE, latitude);
		initialValues.put(COLUMN_LONGITUDE, longitude);
		initialValues.put(COLUMN_PRICE, price);

		// Rewrites every column, including the trip link, of the row whose id equals this object's
		// id; the result is the count of changed rows, 0 when no row has that id.
		return mDb.update(TABLE_NAME, initialValues, COLUMN_ROW_ID + " = " + id,
				null);
	}

	public static TollEntity getTollById(TripDB tripDb, long rowId) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		Cursor cursor = mDb.query(TABLE_NAME, null, COLUMN_ROW_ID + " = "
				+ rowId, null, null, null, null);

		TollEntity toll = null;
		// moveToFirst is false when no row matches, so an unknown id gives null.
		if (cursor.moveToFirst()) {
			toll = getTollByCursor(cursor);
		}
		cursor.close();

		return toll;
	}

	public static ArrayList<TollEntity> getAllTollsByTripId(TripDB tripDb,
			long tripRowId) {

		ArrayList<TollEntity> tollArray = new ArrayList<TollEntity>();

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		Cursor cursor = mDb.query(TABLE_NAME, null, COLUMN_TRIP_ID + " = "
				+ tripRowId, null, null, null, null);

		// A new cursor sits before the first row, so this loop visits every match; a trip with no
		// tolls gives an empty list, never null.
		while (cursor.moveToNext()) {
			tollArray.add(getTollByCursor(cursor));
		}
		cursor.close();

		return tollArray;

	}

	public static void deleteByTripId(TripDB tripDb, long tripId) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		// Trip.deleteTrip only touches the trip table, so a trip's tolls stay unless this runs as
		// well.
		mDb.delete(TABLE_NAME, COLUMN_TRIP_ID + " = " + tripId, null);

	}

	public static void deleteById(TripDB tripDb, long id) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_NAME, COLUMN_ROW_ID + " = " + id, null);

	}

	public static void deleteAll(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		// Autoincrement ids start at 1, so this condition matches every row.
		mDb.delete(TABLE_NAME, COLUMN_ROW_ID + " > 0 ", null);
	}

	/*
	 * Help Methos
	 */
	private static TollEntity getTollByCursor(Cursor cursor) {

		TollEntity toll = new TollEntity();
		// Columns are found by name, so this works with the full, unordered column set that a null
		// projection returns.
		toll.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROW_ID)));
		toll.setTripId(cursor.getLong(cursor.getColumnIndex(COLUMN_TRIP_ID)));
		toll.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		toll.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
		toll.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
		toll.setPrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_PRICE)));
		return toll;

	}

}
