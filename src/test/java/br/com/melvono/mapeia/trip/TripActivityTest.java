/*
 * Robolectric tests of the new-trip form against a local route service. A static HttpServer from
 * RouteService is started once and reused. Before each test the directions and tolls URLs are
 * pointed at it through system properties, which lets a test redirect them to a closed port.
 * Filling the form and choosing save starts work on a background thread. The tests wait for the
 * next started activity, a toast or a tagged dialog fragment, then read the stored trip, tolls and
 * expenses. They check distances, units, one-way trips, the error and retry paths, the empty-field
 * check, the back confirmation and the people counter.
 */
package br.com.melvono.mapeia.trip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.TestSupport;
import br.com.melvono.mapeia.trip.data.TollEntity;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.expenses.TripExpensesActivity;
import routeservice.RouteService;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

	/**
	 * Static, so the server outlives each test instance. It is started with 0, and its actual port
	 * is read back from its address.
	 */
	private static HttpServer server;
	private TripActivity activity;

	@Before
	public void startServiceAndForm() throws Exception {
		if (server == null) {
			server = RouteService.start(0);
		}
		// Set again before every test, because a test may have pointed the properties at a closed
		// port.
		pointAt(server.getAddress().getPort());
		activity = Robolectric.setupActivity(TripActivity.class);
	}

	/**
	 * Points both endpoints the form uses at the given local port. The unreachable-service test
	 * changes them between its two calls.
	 */
	private static void pointAt(int port) {
		System.setProperty("mapeia.directions.url", "http://127.0.0.1:" + port + "/directions");
		System.setProperty("mapeia.tolls.url", "http://127.0.0.1:" + port + "/tolls");
	}

	/**
	 * The price is typed digit by digit rather than set, because the field formats as keys arrive:
	 * typing 599 shows 5.99, as the first test asserts.
	 */
	private void fill(String from, String to, String consumption, String priceDigits) {
		((EditText) activity.findViewById(R.id.edtDe)).setText(from);
		((EditText) activity.findViewById(R.id.edtPara)).setText(to);
		((EditText) activity.findViewById(R.id.edtConsumo)).setText(consumption);
		TestSupport.typeDigits((EditText) activity.findViewById(R.id.edtPreco), priceDigits);
	}

	/**
	 * Chooses save and waits for the next activity to start. It checks that this is the expenses
	 * screen, then loads the trip whose row id that screen was given. The default of -1 makes a
	 * missing extra end in a lookup for a row that does not exist.
	 */
	private Trip saveAndOpenTrip(TripDB db) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_item_save);
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TripExpensesActivity.class.getName(), next.getComponent().getClassName());
		return Trip.getTripByRowId(db, next.getLongExtra(TripExpensesActivity.EXTRA_TRIP_ROW_ID, -1));
	}

	/**
	 * Expense values in the order getAllTripExpensesByTrip returns them, which is fuel then tolls
	 * in these tests.
	 */
	private static double[] expenses(TripDB db, Trip trip) {
		List<TripExpense> list = TripExpense.getAllTripExpensesByTrip(db, trip.getRowId());
		double[] values = new double[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = list.get(i).getValue();
		}
		return values;
	}

	@Test
	public void saveStoresTheRoundTripItsTollsAndExpensesAndOpensIt() throws Exception {
		fill("Sao Paulo", "Campinas", "10", "599");
		assertEquals("5.99", ((EditText) activity.findViewById(R.id.edtPreco)).getText().toString());
		// One increment raises the people count from 1 to the 2 asserted below.
		activity.findViewById(R.id.inc_button).performClick();
		TripDB db = new TripDB(activity).open();

		Trip trip = saveAndOpenTrip(db);

		assertEquals("São Paulo - SP, Brazil", trip.getFrom());
		assertEquals("Campinas - SP, Brazil", trip.getTo());
		assertEquals("84 km", trip.getDistance());
		assertEquals("1 hours 3 mins", trip.getTotalTime());
		assertEquals(83.967, trip.getDistanceKm(), 1e-9);
		assertEquals(2, trip.getNumberPeople());
		assertFalse(trip.isOneWay());
		// Fuel is distance / consumption * price and tolls is the toll price, each doubled in this
		// round trip: 83.967 / 10 * 5.99 * 2 ≈ 100.59 and 9.90 * 2 = 19.80. The one-way test below
		// has no such factor.
		assertArrayEquals(new double[] { 83.967 / 10 * 5.99 * 2, 9.90 * 2 }, expenses(db, trip), 1e-9);
		List<TollEntity> tolls = TollEntity.getAllTollsByTripId(db, trip.getRowId());
		assertEquals(1, tolls.size());
		assertEquals("Jundiai toll", tolls.get(0).getName());
		assertEquals(-23.2281, tolls.get(0).getLatitude(), 1e-9);
		assertEquals(-46.8471, tolls.get(0).getLongitude(), 1e-9);
		assertEquals(9.90, tolls.get(0).getPrice(), 1e-9);
	}

	@Test
	public void oneWayImperialTripIsNotDoubledAndDividesTheDistance() throws Exception {
		fill("Sao Paulo", "Campinas", "10", "500");
		((RadioButton) activity.findViewById(R.id.rb_imperial_unit)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.cbIda)).setChecked(true);
		TripDB db = new TripDB(activity).open();

		Trip trip = saveAndOpenTrip(db);

		assertEquals("52.2 mi", trip.getDistance());
		// In imperial units the stored km figure is the service distance divided by 1.6, so 83.967
		// / 1.6 ≈ 52.48, and fuel uses that figure: 52.48 / 10 * 5 ≈ 26.24.
		assertEquals(83.967 / 1.6, trip.getDistanceKm(), 1e-9);
		assertTrue(trip.isOneWay());
		assertFalse(trip.isMetricUnit());
		assertArrayEquals(new double[] { 83.967 / 1.6 / 10 * 5, 9.90 }, expenses(db, trip), 1e-9);
	}

	@Test
	public void unknownPlaceGivesNoResultsToastAndStoresNothing() throws Exception {
		// The local service gives no result for Atlantis, so the toast must appear and nothing may
		// be stored.
		fill("Atlantis", "Campinas", "10", "599");

		shadowOf(activity).clickMenuItem(R.id.menu_item_save);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("No results were found for these places.", ShadowToast.getTextOfLatestToast());
		assertTrue(Trip.getAllTrips(activity, new TripDB(activity).open()).isEmpty());
	}

	@Test
	public void unreachableServiceOffersTryAgainWhichFetchesAgain() throws Exception {
		// Binds a free port and closes it at once, leaving a port that most likely has no
		// listener, so the fetch fails to connect.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		pointAt(closedPort);
		fill("Sao Paulo", "Santos", "12", "450");

		shadowOf(activity).clickMenuItem(R.id.menu_item_save);
		// The failure shows a dialog fragment tagged error, whose positive button reads Try again.
		// Pointing back at the live server before clicking it shows that the retry fetches again
		// and the save then completes.
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error") != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		TripDB db = new TripDB(activity).open();
		assertTrue(Trip.getAllTrips(activity, db).isEmpty());

		pointAt(server.getAddress().getPort());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals("Santos - SP, Brazil", Trip.getAllTrips(activity, db).get(0).getTo());
	}

	@Test
	public void emptyFieldOrZeroPriceGivesFillAllFieldsToastWithoutCall() throws Exception {
		// No waiting is needed, because validation rejects the input before any request. The null
		// latest dialog at the end shows that no error dialog came from a call.
		fill("Sao Paulo", "", "10", "599");
		shadowOf(activity).clickMenuItem(R.id.menu_item_save);
		assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.edtPara)).setText("Campinas");
		((EditText) activity.findViewById(R.id.edtPreco)).setText("0");
		// Cleared so the second assertion cannot pass on the first toast.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menu_item_save);
		assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Trip.getAllTrips(activity, new TripDB(activity).open()).isEmpty());
	}

	@Test
	public void backAsksToConfirmOnlyWhenBothPlacesAreFilled() throws Exception {
		// With both places filled, back shows a confirmExit dialog and keeps the activity open
		// until the positive button. With only the origin filled, a second form finishes at once.
		fill("Sao Paulo", "Campinas", "", "");
		activity.onBackPressed();
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("confirmExit") != null);
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(activity::isFinishing);

		TripActivity other = Robolectric.setupActivity(TripActivity.class);
		((EditText) other.findViewById(R.id.edtDe)).setText("Sao Paulo");
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	@Test
	public void numberOfPeopleNeverGoesBelowOne() {
		TextView people = (TextView) activity.findViewById(R.id.edtNroPessoas);
		// Starting from 1, a decrement stays at 1; two increments give 3, and three decrements
		// stop at 1 again.
		activity.findViewById(R.id.dec_button).performClick();
		assertEquals("1", people.getText().toString());
		activity.findViewById(R.id.inc_button).performClick();
		activity.findViewById(R.id.inc_button).performClick();
		assertEquals("3", people.getText().toString());
		activity.findViewById(R.id.dec_button).performClick();
		activity.findViewById(R.id.dec_button).performClick();
		activity.findViewById(R.id.dec_button).performClick();
		assertEquals("1", people.getText().toString());
	}
}
