/*
 * Robolectric tests of the schema that TripDB creates and upgrades. installAt writes a bare
 * database file under TripDB's database name, with old trip, route and expense tables holding one
 * row each, and sets its version. Opening TripDB afterwards makes the helper upgrade that file.
 * The tests check that a fresh install has all four tables, that version 5 keeps its rows and
 * gains the toll table, and that version 4 comes back with the toll table and empty trip and
 * expense tables.
 */
package br.com.melvono.mapeia.trip.data;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Table names from sqlite_master, sorted. Callers test with contains and containsAll, so extra
	 * tables such as Android's metadata table do not fail them.
	 */
	private static List<String> tables(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = ? order by name", new String[] { "table" });
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}

	private static long count(SQLiteDatabase db, String table) {
		// The table name is concatenated because SQLite cannot bind identifiers as parameters;
		// only the fixed names in these tests are passed in.
		Cursor cursor = db.rawQuery("select count(*) from " + table, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/** A database as an install at this version left it: trip, route and expense tables, one row each. */
	private void installAt(int version) {
		// Must run before TripDB is opened in the test, so that the helper finds this file with
		// its version and upgrades it instead of creating a new one.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(TripDB.DATABASE_NAME), null);
		old.execSQL("create table trip (_id integer primary key autoincrement, start text not null, end text not null)");
		old.execSQL("create table route (_id integer primary key autoincrement, tripRowId integer not null)");
		old.execSQL("create table expense (_id integer primary key autoincrement, tripRowId integer not null, name text, value real)");
		ContentValues trip = new ContentValues();
		trip.put("start", "A");
		trip.put("end", "B");
		old.insert("trip", null, trip);
		ContentValues route = new ContentValues();
		route.put("tripRowId", 1);
		old.insert("route", null, route);
		// Reuses the route ContentValues, which hold only tripRowId, so the expense row has a null
		// name and value.
		old.insert("expense", null, route);
		// SQLiteOpenHelper compares this user_version with its own version to decide whether to
		// call onUpgrade.
		old.setVersion(version);
		old.close();
	}

	@Test
	public void freshInstallCreatesTheFourTables() {
		SQLiteDatabase db = new TripDB(context).open().mDbHelper.getWritableDatabase();

		assertTrue(tables(db).containsAll(List.of("trip", "route", "expense", "toll")));
	}

	@Test
	public void versionFiveKeepsItsRowsAndGainsTheTollTable() {
		installAt(5);

		SQLiteDatabase db = new TripDB(context).open().mDbHelper.getWritableDatabase();

		assertTrue(tables(db).contains("toll"));
		assertEquals(1, count(db, "trip"));
		assertEquals(1, count(db, "route"));
		assertEquals(1, count(db, "expense"));
	}

	@Test
	public void olderVersionIsRebuiltEmpty() {
		installAt(4);

		TripDB tripDb = new TripDB(context).open();
		SQLiteDatabase db = tripDb.mDbHelper.getWritableDatabase();

		assertTrue(tables(db).contains("toll"));
		assertEquals(0, count(db, "trip"));
		assertEquals(0, count(db, "expense"));
		assertTrue(Trip.getAllTrips(context, tripDb).isEmpty());
	}
}
