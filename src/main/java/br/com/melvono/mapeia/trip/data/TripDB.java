/*
 * Owns the SQLite database named Trip through a nested SQLiteOpenHelper that creates the trip,
 * route, expense and toll tables and upgrades older schemas. The entity classes reach the database
 * through the public mDbHelper field, which open() sets; until then the field is null, and close()
 * releases the helper.
 */
package br.com.melvono.mapeia.trip.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TripDB {

	public static final String DATABASE_NAME = "Trip";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases with the stored and
	 * new version numbers.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * Column names come from Trip's constants, so renaming one changes only newly created
	 * databases; existing ones keep their columns unless onUpgrade changes them.
	 */
	private static final String CREATE_TRIP_TABLE = "create table trip ("
			+ Trip.COLUMN_ROW_ID + " integer primary key autoincrement, " 
			+ Trip.COLUMN_START + " text not null, " 
			+ Trip.COLUMN_END + " text not null, " 
			+ Trip.COLUMN_TOTAL_TIME + " text, " 
			+ Trip.COLUMN_DISTANCE + " text, " 
			+ Trip.COLUMN_DISTANCE_KM + " real, "
			+ Trip.COLUMN_COMSUPTION + " real, " 
			+ Trip.COLUMN_FUEL_PRICE + " real, " 
			+ Trip.COLUMN_NUMBER_PEOPLE + " integer, " 
			+ Trip.COLUMN_DATE + " integer, " 
			+ Trip.COLUMN_ONE_WAY + " integer,"
			+ Trip.COLUMN_IS_METRIC_UNIT + " integer);";

	/**
	 * Unlike the other tables, this one spells its column names out here instead of using entity
	 * constants.
	 */
	private static final String CREATE_TRIP_ROUTE_TABLE = "create table route (" 
			+ "_id integer primary key autoincrement, " 
			+ "tripRowId integer not null, "
			+ "startLatitude real, "
			+ "startLongitude real, "
			+ "endLatitude real, "
			+ "endLongitude real, " 
			+ "steps blob);";

	private static final String CREATE_TRIP_EXPENSE_TABLE = "create table expense ("
			+ TripExpense.COLUMN_ROW_ID + " integer primary key autoincrement, " 
			+ TripExpense.COLUMN_TRIP_ROW_ID + " integer not null, "
			+ TripExpense.COLUMN_NAME + " text, " 
			+ TripExpense.COLUMN_VALUE + " real);";

	private static final String  CREATE_TOLL_TABLE = "create table toll ("
			+ TollEntity.COLUMN_ROW_ID + " integer primary key autoincrement, " 
			+ TollEntity.COLUMN_TRIP_ID + " integer not null, "
			+ TollEntity.COLUMN_NAME + " text, "
			+ TollEntity.COLUMN_LATITUDE + " real, "
			+ TollEntity.COLUMN_LONGITUDE + " real, "
			+ TollEntity.COLUMN_PRICE + " real);";
	
	private final Context mContext;
	public DatabaseHelper mDbHelper;

	public TripDB(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Only builds the helper; SQLiteOpenHelper opens or creates the file, running onCreate or
	 * onUpgrade, on the first getWritableDatabase call.
	 */
	public TripDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mContext);
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Database that will be used in the application
	 * 
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TRIP_TABLE);
			db.execSQL(CREATE_TRIP_ROUTE_TABLE);
			db.execSQL(CREATE_TRIP_EXPENSE_TABLE);
			db.execSQL(CREATE_TOLL_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Databases older than version 5 lose their trip, route and expense data: those tables
			// are dropped, then onCreate builds all four tables afresh.
			if(oldVersion < 5){
				
				Log.i("UpdateVersion","Upgrading database from version "   
	                    + oldVersion + " to "  
	                    + newVersion + ", DROP DATABASE AND CREATING AGAIN");  
			
				db.execSQL("DROP TABLE IF EXISTS trip");
				db.execSQL("DROP TABLE IF EXISTS route");
				db.execSQL("DROP TABLE IF EXISTS expense");
		
				Log.i("UpdateVersion","Dropped tables... ");  

				onCreate(db);
				
				Log.i("UpdateVersion","Create database... ");  

			}else if(oldVersion == 5){
				
				// A version 5 database already has the other three tables, so only the toll table
				// is added and stored data is kept.
				Log.i("UpdateVersion","Upgrading database to version "  + newVersion);  

				db.execSQL(CREATE_TOLL_TABLE);
			
			}
		}
	}

}
