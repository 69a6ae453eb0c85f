/*
 * Robolectric tests of the trip detail screen, opened on a trip stored by TestSupport.storeTrip: a
 * two-point route from A to B, one toll, two people, fuel 100.00 and tolls 15.00. The controller
 * is kept so that tests can pause, resume or recreate the activity. The tests cover the two pages
 * and the add-expense menu item, and the map with its pins, line, camera and toll info window.
 * They also cover the expense list with per-person shares and totals, adding, editing and deleting
 * expenses through dialogs, row menus and long press, editing the trip in TripActivity and seeing
 * the reloaded values, and deleting the whole trip.
 */
package br.com.melvono.mapeia.trip.expenses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.TestSupport;
import br.com.melvono.mapeia.trip.TripActivity;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.data.TripMapRoute;

@RunWith(RobolectricTestRunner.class)
public class TripExpensesActivityTest {

	private TripDB db;
	private long tripId;
	/**
	 * Kept for lifecycle calls. After recreate() the activity field must be read from it again.
	 */
	private ActivityController<TripExpensesActivity> controller;
	private TripExpensesActivity activity;

	@Before
	public void openStoredTrip() throws Exception {
		db = new TripDB(RuntimeEnvironment.getApplication()).open();
		tripId = TestSupport.storeTrip(db);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripExpensesActivity.class);
		intent.putExtra(TripExpensesActivity.EXTRA_TRIP_ROW_ID, tripId);
		controller = Robolectric.buildActivity(TripExpensesActivity.class, intent).setup();
		activity = controller.get();
	}

	/**
	 * Runs create and then prepare on a fresh menu, so the returned visibility reflects the page
	 * shown at the time of the call. Edit and delete must be present in both cases.
	 */
	private boolean addExpenseVisible() {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_item_edit));
		assertNotNull(menu.findItem(R.id.menu_item_delete));
		return menu.findItem(R.id.menu_item_add_expense).isVisible();
	}

	@Test
	public void twoTitledPagesAndAddExpenseOnlyOnExpenses() throws Exception {
		assertEquals(2, activity.mPagerAdapter.getCount());
		assertEquals("ROUTE", activity.mPagerAdapter.getPageTitle(0).toString());
		assertEquals("EXPENSES", activity.mPagerAdapter.getPageTitle(1).toString());
		// Selecting page 1 through the title indicator must move the pager as well, after which
		// add-expense becomes visible.
		assertFalse(addExpenseVisible());

		((TitlePageIndicator) activity.findViewById(R.id.titles)).setCurrentItem(1);
		assertEquals(1, activity.mPager.getCurrentItem());
		assertTrue(addExpenseVisible());
	}

	@Test
	public void routePageShowsTripAndMapWithPinsLineAndTolls() throws Exception {
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// Waits until the map has a camera position before reading its markers, polylines and
		// camera.
		TestSupport.waitFor(() -> map.getCameraPosition() != null);

		assertEquals("From: Place A", ((TextView) activity.findViewById(R.id.from)).getText().toString());
		assertEquals("To: Place B", ((TextView) activity.findViewById(R.id.to)).getText().toString());
		assertEquals("100 km", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
		assertEquals("1 hour", ((TextView) activity.findViewById(R.id.totalTime)).getText().toString());
		// Three markers: the start (green, with its info window shown), the end (blue) and the one
		// stored toll. The polyline holds the two decoded route points, and the camera is on the
		// start at zoom 8.
		assertEquals(3, map.getMarkers().size());
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
		assertEquals("From: Place A", map.getMarkers().get(0).getTitle());
		assertEquals(R.drawable.ic_pin_green, map.getMarkers().get(0).getIcon().getResourceId());
		assertEquals("To: Place B", map.getMarkers().get(1).getTitle());
		assertEquals(R.drawable.ic_pin_blue, map.getMarkers().get(1).getIcon().getResourceId());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertEquals(-47.1, map.getPolylines().get(0).getPoints().get(1).longitude, 1e-9);
		assertEquals(-23.5, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(8f, map.getCameraPosition().zoom, 0f);

		Marker toll = map.getMarkers().get(2);
		assertEquals(R.drawable.ic_pin_toll, toll.getIcon().getResourceId());
		// The info window adapter renders the toll's name and its price, with 7.5 shown as $ 7.50.
		View info = map.getInfoWindowAdapter().getInfoContents(toll);
		assertEquals("Toll X", ((TextView) info.findViewById(R.id.place_name_text)).getText().toString());
		assertEquals("$ 7.50", ((TextView) info.findViewById(R.id.toll_value_text)).getText().toString());

		View panel = activity.findViewById(R.id.trip_info);
		// The expand button toggles the trip info panel: the first click hides it and the second
		// shows it again.
		activity.findViewById(R.id.expand_button).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		activity.findViewById(R.id.expand_button).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView expensesList() {
		// Populated on every call, so the rows reflect the adapter's latest data after each
		// change.
		ListView list = (ListView) activity.findViewById(R.id.expenses_fragment_list_expenses);
		shadowOf(list).populateItems();
		return list;
	}

	private String row(int position, int id) {
		return ((TextView) expensesList().getChildAt(position).findViewById(id)).getText().toString();
	}

	private List<TripExpense> storedExpenses() {
		return TripExpense.getAllTripExpensesByTrip(db, tripId);
	}

	@Test
	public void expensesPageShowsPeopleExpensesSharesAndTotals() {
		// Shares are value / people: fuel 100.00 / 2 = 50.00 and tolls 15.00 / 2 = 7.50, giving
		// totals of 115.00 and 57.50.
		assertEquals("Number of people: 2", text(R.id.number_people_label));
		assertEquals(2, expensesList().getAdapter().getCount());
		assertEquals("Fuel", row(0, R.id.card_name));
		assertEquals("$ 100.00", row(0, R.id.total));
		assertEquals("Per person: $ 50.00", row(0, R.id.total_per_person));
		assertEquals("Per person: $ 7.50", row(1, R.id.total_per_person));
		assertEquals("Total: $ 115.00", text(R.id.totalPrice));
		assertEquals("Total per person: $ 57.50", text(R.id.totalPerPerson));
	}

	@Test
	public void addExpenseSavesAndStaysOpenButNotForEmptyNameOrZeroValue() {
		shadowOf(activity).clickMenuItem(R.id.menu_item_add_expense);
		// Idles so the dialog opened by the menu click is showing before it is fetched.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.expenses_fragment_expense_name);
		EditText value = (EditText) dialog.findViewById(R.id.expenses_fragment_expense_value);
		name.setText("Food");
		// Typing 2000 shows 20.00. Saving keeps the dialog open and resets it to an empty name and
		// 0.00 for the next expense, and the total becomes 115.00 + 20.00 = 135.00.
		TestSupport.typeDigits(value, "2000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(dialog.isShowing());
		assertEquals("", name.getText().toString());
		assertEquals("0.00", value.getText().toString());
		assertEquals("Food", row(2, R.id.card_name));
		assertEquals("Total: $ 135.00", text(R.id.totalPrice));

		name.setText("Hotel");
		// Typing 150000 gives 1500.00, which is stored as 1500.0 and shown with a grouping comma;
		// the total becomes 135 + 1500 = 1635.
		TestSupport.typeDigits(value, "150000");
		assertEquals("1500.00", value.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(1500.0, storedExpenses().get(3).getValue(), 1e-9);
		assertEquals("$ 1,500.00", row(3, R.id.total));
		assertEquals("Total: $ 1,635.00", text(R.id.totalPrice));

		// Setting 1 and then typing 2345 gives 123.45, so digits shift in from the right. The save
		// after typing 50 has an empty name left from the reset, and Water with 0 is refused too,
		// so four expenses remain stored.
		value.setText("1");
		TestSupport.typeDigits(value, "2345");
		assertEquals("123.45", value.getText().toString());
		TestSupport.typeDigits(value, "50");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		name.setText("Water");
		value.setText("0");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(4, storedExpenses().size());
	}

	/**
	 * Opens a row's popup menu from its edit button and calls the item listener directly with the
	 * chosen item. It then idles so the dialog or the deletion has taken effect.
	 */
	private void chooseFromRowMenu(int position, int itemId) {
		expensesList().getChildAt(position).findViewById(R.id.edit_expense).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	@Test
	public void rowMenuEditsAndDeletesButNotTheFuelRow() {
		// The fuel row's menu button is disabled, so fuel can be neither edited nor deleted from
		// here; the tolls row's button is enabled.
		assertFalse(expensesList().getChildAt(0).findViewById(R.id.edit_expense).isEnabled());
		assertTrue(expensesList().getChildAt(1).findViewById(R.id.edit_expense).isEnabled());

		chooseFromRowMenu(1, R.id.menu_item_edit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText value = (EditText) dialog.findViewById(R.id.expenses_fragment_expense_value);
		assertEquals("Tolls", ((EditText) dialog.findViewById(R.id.expenses_fragment_expense_name)).getText().toString());
		assertEquals("15.00", value.getText().toString());
		// Appending 0 to 15.00 shifts it to 150.00, which is saved in place of the tolls value.
		value.append("0");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(150.0, storedExpenses().get(1).getValue(), 1e-9);
		assertEquals("$ 150.00", row(1, R.id.total));

		idle();
		chooseFromRowMenu(1, R.id.menu_item_edit);
		// The edit dialog is opened again and the activity is recreated while it shows. The
		// restored dialog must still edit the tolls row, turning 150.00 into 1500.00.
		controller.recreate();
		idle();
		activity = controller.get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.expenses_fragment_expense_value)).append("0");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1500.0, storedExpenses().get(1).getValue(), 1e-9);
		assertEquals("$ 1,500.00", row(1, R.id.total));

		// Choosing delete from the row menu removes tolls with no confirmation answered here,
		// leaving only fuel and a total of 100.00.
		chooseFromRowMenu(1, R.id.menu_item_delete);
		assertEquals(1, storedExpenses().size());
		assertEquals("Total: $ 100.00", text(R.id.totalPrice));
	}

	@Test
	public void longPressAsksToDeleteExceptOnTheFuelRow() {
		ListView list = expensesList();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A long press on the fuel row must not open a dialog, so the latest dialog must be the
		// same object as before.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, storedExpenses().size());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, storedExpenses().size());
		assertEquals("Fuel", storedExpenses().get(0).getName());
		assertEquals(1, expensesList().getAdapter().getCount());
	}

	@Test
	public void editOpensTheLockedFormAndSavingReloadsThePages() throws Exception {
		// The edit intent opens TripActivity with the places locked and the stored values filled
		// in. Raising the people count to 3 and saving finishes the form.
		shadowOf(activity).clickMenuItem(R.id.menu_item_edit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		TripActivity form = Robolectric.buildActivity(TripActivity.class, edit).setup().get();

		EditText from = (EditText) form.findViewById(R.id.edtDe);
		assertEquals("Place A", from.getText().toString());
		assertFalse(from.isEnabled());
		assertFalse(form.findViewById(R.id.edtPara).isEnabled());
		assertEquals("10.0", ((EditText) form.findViewById(R.id.edtConsumo)).getText().toString());
		assertEquals("5.00", ((EditText) form.findViewById(R.id.edtPreco)).getText().toString());
		assertEquals("2", ((TextView) form.findViewById(R.id.edtNroPessoas)).getText().toString());
		form.findViewById(R.id.inc_button).performClick();
		shadowOf(form).clickMenuItem(R.id.menu_item_save);
		TestSupport.waitFor(form::isFinishing);

		assertEquals(3, Trip.getTripByRowId(db, tripId).getNumberPeople());
		// The form's result is delivered by hand and the activity is paused and resumed. The
		// labels then show 3 people and 115.00 / 3 = 38.33 per person.
		shadowOf(activity).receiveResult(edit, shadowOf(form).getResultCode(), null);
		controller.pause().resume();
		assertEquals("Number of people: 3", text(R.id.number_people_label));
		assertEquals("Total per person: $ 38.33", text(R.id.totalPerPerson));
	}

	@Test
	public void deleteAsksThenRemovesTripExpensesAndRouteAndCloses() {
		// Confirming closes the screen and removes the trip row, its expenses and its route.
		shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(activity.isFinishing());
		assertNull(Trip.getTripByRowId(db, tripId));
		assertTrue(storedExpenses().isEmpty());
		assertNull(TripMapRoute.getRouteByTripId(db, tripId));
	}
}
