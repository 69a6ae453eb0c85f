/*
 * Robolectric tests of the trip history list. Before each test, two identical trips are stored
 * through TestSupport, and the first one's tripDate is rewritten to a fixed value so that the list
 * order is fixed, with the newer trip first. The tests check the row texts and that a tap opens
 * the expenses screen with that row's id. They also check that the long-press delete and the
 * delete-all menu item both ask first and change nothing on the negative button. On the positive
 * button, the trips are removed together with their expenses and routes.
 */
package br.com.melvono.mapeia.lastTrips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.TestSupport;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.data.TripMapRoute;
import br.com.melvono.mapeia.trip.expenses.TripExpensesActivity;

@RunWith(RobolectricTestRunner.class)
public class LastTripsActivityTest {

	/**
	 * Written into the first trip's tripDate. The ordering test needs it to sort as older than the
	 * second trip, and the date assertion formats it back as milliseconds.
	 */
	private static final long OLDER = 1700000000000L;

	private TripDB db;
	private long olderId;
	private long newerId;

	@Before
	public void storeTwoTrips() throws Exception {
		db = new TripDB(RuntimeEnvironment.getApplication()).open();
		olderId = TestSupport.storeTrip(db);
		newerId = TestSupport.storeTrip(db);
		// The date is set with raw SQL through the helper, so the two rows differ in date however
		// quickly they were stored.
		db.mDbHelper.getWritableDatabase().execSQL("update trip set tripDate = ? where _id = ?", new Object[] { OLDER, olderId });
	}

	/**
	 * Reads a TextView from a row laid out by populateItems(). getChildAt counts the list's child
	 * views, which match adapter positions here because both rows fit.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a button on the latest dialog, then idles the main looper so that what the click
	 * posted has run before the test asserts.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTripsNewestFirstAndATapOpensTheTrip() {
		LastTripsActivity activity = Robolectric.setupActivity(LastTripsActivity.class);
		ListView list = activity.tripsList;
		// populateItems makes the ListView create its row views; without it getChildAt has no rows
		// to return.
		shadowOf(list).populateItems();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals(newerId, list.getAdapter().getItemId(0));
		assertEquals(olderId, list.getAdapter().getItemId(1));
		assertEquals("From: Place A", row(list, 1, R.id.from));
		assertEquals("To: Place B", row(list, 1, R.id.to));
		// The expected text uses the same pattern.
		assertEquals("Date: " + new SimpleDateFormat("dd MMM yyy HH:mm:ss").format(OLDER), row(list, 1, R.id.date));
		assertEquals(View.GONE, activity.emptyView.getVisibility());

		// Clicks row 1 with the older trip's id, and the started intent must carry that id as the
		// trip row extra.
		list.performItemClick(list.getChildAt(1), 1, olderId);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TripExpensesActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(olderId, opened.getLongExtra(TripExpensesActivity.EXTRA_TRIP_ROW_ID, -1));
	}

	@Test
	public void longPressAsksThenDeletesThatTripWithItsExpensesAndRoute() {
		LastTripsActivity activity = Robolectric.setupActivity(LastTripsActivity.class);
		ListView list = activity.tripsList;
		shadowOf(list).populateItems();

		// The long-click listener is called directly for the older row. The first answer is
		// negative and must keep both rows; the second is positive.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, olderId);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, activity.tripsList.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, olderId);
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, activity.tripsList.getAdapter().getCount());
		assertNull(Trip.getTripByRowId(db, olderId));
		// Deleting a trip must also remove its expenses and route, while the other trip keeps the
		// two expenses that storeTrip gave it.
		assertTrue(TripExpense.getAllTripExpensesByTrip(db, olderId).isEmpty());
		assertNull(TripMapRoute.getRouteByTripId(db, olderId));
		assertNotNull(Trip.getTripByRowId(db, newerId));
		assertEquals(2, TripExpense.getAllTripExpensesByTrip(db, newerId).size());
	}

	@Test
	public void deleteAllAsksThenEmptiesTheHistoryAndShowsTheEmptyText() {
		LastTripsActivity activity = Robolectric.setupActivity(LastTripsActivity.class);

		// Same two steps as the long press: cancelling changes nothing, then confirming deletes
		// everything.
		shadowOf(activity).clickMenuItem(R.id.menu_item_delete_all);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, Trip.getAllTrips(activity, db).size());

		shadowOf(activity).clickMenuItem(R.id.menu_item_delete_all);
		answer(DialogInterface.BUTTON_POSITIVE);

		// Besides the tables, the adapter count and the empty view must follow the deletion
		// without restarting the activity.
		assertTrue(Trip.getAllTrips(activity, db).isEmpty());
		assertTrue(TripExpense.getAllTripExpensesByTrip(db, newerId).isEmpty());
		assertNull(TripMapRoute.getRouteByTripId(db, newerId));
		assertEquals(0, activity.tripsList.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
		assertEquals("No trips yet.", activity.emptyView.getText().toString());
	}
}
