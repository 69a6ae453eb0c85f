/*
 * Maps rows of the expense table, each tied to a trip by its trip row id, to and from TripExpense
 * objects, and sums their values per trip. Database access goes through the helper of a TripDB
 * whose open() has run. getTotalExpensesByTrip builds on getAllTripExpensesByTrip, which shares
 * its cursor reader with the single-row lookup.
 */
package br.com.melvono.mapeia.trip.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TripExpense {

	/**
	 * SQLite matches this to the lowercase expense table regardless of case.
	 */
	public final static String TABLE_NAME = "Expense";
	
	public final static String COLUMN_ROW_ID = "_id";
	public final static String COLUMN_TRIP_ROW_ID = "tripRowId";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_VALUE = "value";
	/**
	 * Stays 0 on a new object until read from a database row.
	 */
	private long rowId;
	private long tripRowId;
	private String name;
	private double value;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getTripRowId() {
		return tripRowId;
	}

	public void setTripRowId(long tripRowId) {
		this.tripRowId = tripRowId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public long save(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_TRIP_ROW_ID, tripRowId);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_VALUE, value);

		// Returns the new row id, or -1 if the insert fails; the rowId field is not updated.
		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	public long update(TripDB tripDb) {
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		// Only name and value are written, so the row keeps its original trip link even if
		// tripRowId was changed on this object.
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_VALUE, value);
		// Returns the number of changed rows, 0 when rowId matches nothing.
		return mDb.update(TABLE_NAME, initialValues, COLUMN_ROW_ID + " = "  + rowId, null);
	}

	public static TripExpense getTripExpenseByRowId(TripDB tripDb,long rowId) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();

		Cursor cursor = mDb.query(TABLE_NAME, null, COLUMN_ROW_ID + " = " + rowId, null, null,
				null, null);

		TripExpense expense = null;
		// No matching row leaves the result null.
		if (cursor.moveToFirst()) {
			expense = getTripExpenseByCursor(cursor);
		}
		cursor.close();
		
		return expense;

	}

	public static ArrayList<TripExpense> getAllTripExpensesByTrip(TripDB tripDb, long tripRowId) {
		
		ArrayList<TripExpense> tripExpenses = new ArrayList<TripExpense>();
	
		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		Cursor cursor = mDb.query(TABLE_NAME, null, COLUMN_TRIP_ROW_ID + " = " + tripRowId, null, null,
				null, null);
		
		// Walks every matching row; a trip with no expenses yields an empty list.
		while (cursor.moveToNext()) {
			tripExpenses.add(getTripExpenseByCursor(cursor));
		}
		cursor.close();
		
		return tripExpenses;
		
	}
	
	public static double getTotalExpensesByTrip(TripDB tripDb, long tripRowId){
		
		// Sums every expense of the trip, for example 10.5 + 20 = 30.5; with no expenses the
		// result stays 0.
		double totalValue = 0;
		ArrayList<TripExpense> expenses = getAllTripExpensesByTrip(tripDb, tripRowId);
		
		for(TripExpense tripExpense : expenses){
			totalValue += tripExpense.getValue();
		}
		
		return totalValue;			
	}
	
	public static void deleteByTripId(TripDB tripDb, long tripId) {

		SQLiteDatabase mDb = tripDb.mDbHelper.getWritableDatabase();
		// Trip.deleteTrip only touches the trip table, so a trip's expenses remain unless this
		// runs too.
		mDb.delete(TABLE_NAME, COLUMN_TRIP_ROW_ID + " = " + tripId, null);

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

	private static TripExpense getTripExpenseByCursor(Cursor cursor) {
		TripExpense tripExpense = new TripExpense();
		tripExpense.setRowId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROW_ID)));
		tripExpense.setTripRowId(cursor.getLong(cursor.getColumnIndex(COLUMN_TRIP_ROW_ID)));
		tripExpense.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		tripExpense.setValue(cursor.getDouble(cursor.getColumnIndex(COLUMN_VALUE)));
		return tripExpense;
	}

}
