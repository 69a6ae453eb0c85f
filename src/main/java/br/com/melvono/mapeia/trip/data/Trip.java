/*
 * Holds one trip's endpoints, distance, fuel figures and passenger count, works out fuel cost from
 * them, and stores them in the trip table. The cost methods build on calculateTotalSpentWithFuel:
 * the per-person and formatted variants divide or format its result. Database methods go through
 * the helper of an opened TripDB; save and update write the same columns and both stamp the
 * current time as the trip date, and getTripByCursor rebuilds objects for both query methods. The
 * route object lives in memory only and is never written or read here.
 */
package br.com.melvono.mapeia.trip.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class Trip {

	public final static String TABLE_NAME = "Trip";
	
	public final static String COLUMN_ROW_ID = "_id";
	
	public final static String COLUMN_START = "start";
	public final static String COLUMN_END = "end";
	public final static String COLUMN_TOTAL_TIME = "totalTime";
	public final static String COLUMN_DISTANCE = "distance";
	public final static String COLUMN_DISTANCE_KM = "distanceKm";
	public final static String COLUMN_COMSUPTION = "comsuption";
	public final static String COLUMN_FUEL_PRICE = "fuelPrice";
	public final static String COLUMN_NUMBER_PEOPLE = "numberPeople";
	public final static String COLUMN_DATE = "tripDate";
	public final static String COLUMN_ONE_WAY = "oneWay";
	public final static String COLUMN_IS_METRIC_UNIT = "isMetricUnit";
	/**
	 * Stays 0 on a new object until set from a database row; save does not assign it.
	 */
	private long rowId;
	private String from;
	private String to;
	/**
	 * Milliseconds since the epoch as read from the date column; save and update ignore this field
	 * and store the current time instead.
	 */
	private long date;
	private TripMapRoute tripMapRoute;
	/**
	 * Defaults for a trip built in code: zero consumption and price, one person, a round trip,
	 * metric units. With consumption 0 the double division below gives Infinity, or NaN when the
	 * distance is also 0, rather than throwing.
	 */
	private double comsuption = 0;
	private double fuelPrice = 0;
	private String totalTime = "";
	private String distance = "";
	private double distanceKm = 0;
	private int numberPeople = 1;
	private boolean oneWay = false;
	private boolean isMetricUnit = true;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getDistanceKm() {
		return distanceKm;
	}

	public void setDistanceKm(double distanceKm) {
		this.distanceKm = distanceKm;
	}

	public double getComsuption() {
		return comsuption;
	}

	public void setComsuption(double comsuption) {
		this.comsuption = comsuption;
	}

	public double getFuelPrice() {
		return fuelPrice;
	}

	public void setFuelPrice(double fuelPrice) {
		this.fuelPrice = fuelPrice;
	}

	public int getNumberPeople() {
		return numberPeople;
	}

	public void setNumberPeople(int numberPeople) {
		this.numberPeople = numberPeople;
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public void setOneWay(boolean oneWay) {
		this.oneWay = oneWay;
	}

	public boolean isMetricUnit() {
		return isMetricUnit;
	}

	public void setMetricUnit(boolean isMetricUnit) {
		this.isMetricUnit = isMetricUnit;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public TripMapRoute getTripMapRoute() {
		return tripMapRoute;
	}

	public void setTripMapRoute(TripMapRoute tripMapRoute) {
		this.tripMapRoute = tripMapRoute;
	}

	/*
	 * Public methods
	 */
	public double calculateTotalSpentWithFuel() {

		// Distance over consumption gives the fuel needed, for example 300 / 12 = 25.
		double litrosCombustivel = distanceKm / comsuption;
		
		android.util.Log.i("TRIP", "Litros de combustivel: " + distanceKm + " / " + comsuption + " = " + litrosCombustivel);

		double total = litrosCombustivel * fuelPrice;
		android.util.Log.i("TRIP", "Total: " + litrosCombustivel + " * " + fuelPrice + " = " + total);

		// Any trip that is not one way counts both legs, so 25 × 5.00 = 125 becomes 250.
		if (!oneWay) {
			total *= 2;
		}

		return total;
	}

	public double calculateTotalSpentWithFuelPerPerson() {

		// Splits the full, possibly doubled, cost evenly: 250 / 4 = 62.5. The int count is widened
		// to double, so 0 people yields Infinity rather than an ArithmeticException.
		double total = calculateTotalSpentWithFuel() / numberPeople;

		return total;
	}

	// format the value
	public String totalSpentWithFuel() {

		double total = calculateTotalSpentWithFuel();

		// The pattern always keeps two decimals, so 62.5 prints as "62.50"; this constructor takes
		// its symbols from the default locale, so the separator may be a comma, and rounding is
		// half-even.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(total);
	}

	// format the value
	public String totalSpentWithFuelPerPerson() {

		// Repeats the per-person division instead of calling calculateTotalSpentWithFuelPerPerson,
		// so a change to one must be copied to the other.
		double total = calculateTotalSpentWithFuel() / numberPeople;

		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(total);
	}

	/*
	 * Database operations
	 */

	public long save(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_START, from);
		initialValues.put(COLUMN_END, to);
		initialValues.put(COLUMN_DISTANCE, distance);
		initialValues.put(COLUMN_DISTANCE_KM, distanceKm);
		initialValues.put(COLUMN_TOTAL_TIME, totalTime);
		initialValues.put(COLUMN_NUMBER_PEOPLE, numberPeople);
		initialValues.put(COLUMN_COMSUPTION, comsuption);
		initialValues.put(COLUMN_FUEL_PRICE, fuelPrice);
		// Booleans go into integer columns as 1 or 0; getTripByCursor reads any non-zero value
		// back as true.
		initialValues.put(COLUMN_ONE_WAY, oneWay ? 1 : 0);
		initialValues.put(COLUMN_IS_METRIC_UNIT, isMetricUnit ? 1 : 0);
		// The stored date is the moment of this call, not the date field.
		initialValues.put(COLUMN_DATE, new Date().getTime());

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	public long update(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_START, from);
		initialValues.put(COLUMN_END, to);
		initialValues.put(COLUMN_DISTANCE, distance);
		initialValues.put(COLUMN_DISTANCE_KM, distanceKm);
		initialValues.put(COLUMN_TOTAL_TIME, totalTime);
		initialValues.put(COLUMN_NUMBER_PEOPLE, numberPeople);
		initialValues.put(COLUMN_COMSUPTION, comsuption);
		initialValues.put(COLUMN_FUEL_PRICE, fuelPrice);
		initialValues.put(COLUMN_ONE_WAY, oneWay ? 1 : 0);
		initialValues.put(COLUMN_IS_METRIC_UNIT, isMetricUnit ? 1 : 0);
		// Each update also resets the stored date to now, so an edited trip moves to the top of
		// getAllTrips.
		initialValues.put(COLUMN_DATE, new Date().getTime());
		// Returns the number of rows changed, 0 when rowId matches no row.
		return mDb.update(TABLE_NAME, initialValues, COLUMN_ROW_ID + " = " + rowId, null);

	}

	public static ArrayList<Trip> getAllTrips(Context context, TripDB tripDb) {

		ArrayList<Trip> tripArray = new ArrayList<Trip>();

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		// All rows, newest date first.
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, COLUMN_DATE + " DESC");

		while (cursor.moveToNext()) {
			tripArray.add(getTripByCursor(cursor));
		}
		cursor.close();

		return tripArray;
	}

	public static Trip getTripByRowId(TripDB tripDb, long rowId) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		Cursor cursor = mDb.query(TABLE_NAME, null, COLUMN_ROW_ID + " = " + rowId, null, null, null, null);

		Trip trip = null;
		// No matching row leaves the result null.
		if (cursor.moveToFirst()) {
			trip = getTripByCursor(cursor);
		}
		cursor.close();

		return trip;
	}

	public static void deleteTrip(TripDB tripDb, long rowId) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_NAME, COLUMN_ROW_ID + " = " + rowId, null);

	}

	public static void deleteAll(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		mDb.delete(TABLE_NAME, COLUMN_ROW_ID + " > 0 ", null);
	}

	/*
	 * Help Methos
	 */
	private static Trip getTripByCursor(Cursor cursor) {

		Trip trip = new Trip();
		// Each value is looked up by column name, so the order of columns in the table does not
		// matter.
		trip.setRowId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROW_ID)));
		trip.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_START)));
		trip.setTo(cursor.getString(cursor.getColumnIndex(COLUMN_END)));
		trip.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
		trip.setDistance(cursor.getString(cursor.getColumnIndex(COLUMN_DISTANCE)));
		trip.setDistanceKm(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISTANCE_KM)));
		// These log calls read the cursor again only to print; they do not change the result.
		android.util.Log.i("TRIP", "Distance Km: " + cursor.getDouble(cursor.getColumnIndex(COLUMN_DISTANCE_KM)));
		trip.setComsuption(cursor.getDouble(cursor.getColumnIndex(COLUMN_COMSUPTION)));
		android.util.Log.i("TRIP", "Comsuption: " + cursor.getDouble(cursor.getColumnIndex(COLUMN_COMSUPTION)));
		trip.setFuelPrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_FUEL_PRICE)));
		android.util.Log.i("TRIP", "Fuel Price: " + cursor.getDouble(cursor.getColumnIndex(COLUMN_FUEL_PRICE)));
		trip.setNumberPeople(cursor.getInt(cursor.getColumnIndex(COLUMN_NUMBER_PEOPLE)));
		// Any non-zero stored value counts as true, matching the 1 or 0 that save writes.
		trip.setOneWay(cursor.getInt(cursor.getColumnIndex(COLUMN_ONE_WAY)) == 0 ? false : true);
		trip.setMetricUnit(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_METRIC_UNIT)) == 0 ? false : true);
		trip.setTotalTime(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_TIME)));

		return trip;

	}

}
