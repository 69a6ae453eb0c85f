/*
 * Robolectric tests of the launcher screen. Each test starts the activity that the package manager
 * names as the launcher, then checks the fonts, the styled title, the three buttons and the ad
 * banner, the screens the buttons open, and how the purchase flag set through IabHelper.setBought
 * hides the pro button and the banners on this screen and the others. The purchase flag is static
 * state shared by all tests, so an @After method clears it after each one. A test that needs it
 * sets it before launching, so every screen sees it from its first setup.
 */
package br.com.melvono.mapeia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.melvono.mapeia.application.TripPlanningApplication;
import br.com.melvono.mapeia.custom.CustomTypeface;
import br.com.melvono.mapeia.inappbilling.util.IabHelper;
import br.com.melvono.mapeia.lastTrips.LastTripsActivity;
import br.com.melvono.mapeia.settings.SettingsManager;
import br.com.melvono.mapeia.trip.TripActivity;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.expenses.TripExpensesActivity;

import com.startapp.android.publish.StartAppAd;

@RunWith(RobolectricTestRunner.class)
public class TripPlanningActivityTest {

	/**
	 * Clears the static purchase flag so that a test which bought the item does not affect the
	 * next one, whatever order the tests run in.
	 */
	@After
	public void notBought() {
		IabHelper.setBought(TripPlanningActivity.SKU_PRO_VERSION, false);
	}

	/**
	 * Takes the activity class from the manifest's launcher intent instead of naming it, so the
	 * tests also check what the launcher starts. If the manifest names another activity type, a
	 * ClassCastException is thrown where the built activity is returned as TripPlanningActivity.
	 */
	private TripPlanningActivity launch() throws Exception {
		// getLaunchIntentForPackage returns null when no activity in the package has a launcher
		// filter, and the next line would then throw a NullPointerException.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.melvono.mapeia");
		@SuppressWarnings("unchecked")
		Class<TripPlanningActivity> type = (Class<TripPlanningActivity>) Class.forName(launcher.getComponent().getClassName());
		// setup() drives create, start, post-create, resume and visible, so the returned activity
		// already has its layout and action bar.
		return Robolectric.buildActivity(type, launcher).setup().get();
	}

	@Test
	public void mainScreenStartsWithFontsTitleAndButtons() throws Exception {
		TripPlanningActivity activity = launch();

		assertTrue(activity.getApplication() instanceof TripPlanningApplication);
		// Each of the four keys must already map to a loaded typeface once the launcher activity
		// exists.
		for (String font : new String[] { "regular", "light", "thin", "bold" }) {
			assertNotNull(font, CustomTypeface.getTypeface(font));
		}
		CharSequence title = activity.getSupportActionBar().getTitle();
		assertEquals("Mapeia", title.toString());
		// The title is a Spanned, and its first MetricAffectingSpan carries the font. Applying
		// that span to a blank TextPaint exposes the typeface and colour it sets, and the typeface
		// is compared by identity with the cached Roboto regular instance.
		TextPaint paint = new TextPaint();
		((Spanned) title).getSpans(0, title.length(), MetricAffectingSpan.class)[0].updateDrawState(paint);
		assertSame(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR), paint.getTypeface());
		assertEquals(Color.WHITE, paint.getColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_trip_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.last_trips_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_version_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
		// With nothing bought, premium stays false, which matches the visible pro button and
		// banner above.
		assertFalse(SettingsManager.isPremium(activity));
	}

	@Test
	public void buttonsOpenNewTripAndLastTrips() throws Exception {
		TripPlanningActivity activity = launch();

		activity.findViewById(R.id.new_trip_button).performClick();
		assertEquals(TripActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.last_trips_button).performClick();
		assertEquals(LastTripsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void proButtonGivesThePurchaseErrorWhenNothingIsBought() throws Exception {
		TripPlanningActivity activity = launch();

		// With no purchase made, the click ends in an error dialog. The test compares its exact
		// message and checks that nothing else changed: the pro button stays visible and premium
		// stays off.
		activity.findViewById(R.id.pro_version_button).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The purchase did not go through (response 3).", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_version_button).getVisibility());
		assertFalse(SettingsManager.isPremium(activity));
	}

	@Test
	public void boughtItemHidesProButtonAndBannersOnEveryScreen() throws Exception {
		// Set before launch so that every screen built below sees the purchase from its first
		// setup.
		IabHelper.setBought(TripPlanningActivity.SKU_PRO_VERSION, true);
		TripPlanningActivity activity = launch();

		assertEquals(View.GONE, activity.findViewById(R.id.pro_version_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.startAppBanner).getVisibility());
		assertTrue(SettingsManager.isPremium(activity));
		assertEquals(View.GONE, Robolectric.setupActivity(TripActivity.class).findViewById(R.id.startAppBanner).getVisibility());
		assertEquals(View.GONE, Robolectric.setupActivity(LastTripsActivity.class).findViewById(R.id.startAppBanner).getVisibility());
		// TripExpensesActivity needs a stored trip's row id in its intent, so a trip is written
		// with TestSupport.storeTrip before that screen is built.
		Intent trip = new Intent(activity, TripExpensesActivity.class)
				.putExtra(TripExpensesActivity.EXTRA_TRIP_ROW_ID, TestSupport.storeTrip(new TripDB(activity).open()));
		assertEquals(View.GONE, Robolectric.buildActivity(TripExpensesActivity.class, trip).setup().get()
				.findViewById(R.id.startAppBanner).getVisibility());
	}

	@Test
	public void adsShowForUnpaidUserAndFollowTheScreen() throws Exception {
		launch();
		assertEquals(View.VISIBLE, Robolectric.setupActivity(LastTripsActivity.class).findViewById(R.id.startAppBanner).getVisibility());

		ActivityController<TripActivity> trip = Robolectric.buildActivity(TripActivity.class).setup();
		assertEquals(View.VISIBLE, trip.get().findViewById(R.id.startAppBanner).getVisibility());
		// The ad object lives in a private field, so it is read through reflection. The test then
		// checks that it follows the activity: resumed after setup, and no longer resumed after
		// pause().
		java.lang.reflect.Field field = TripActivity.class.getDeclaredField("startAppAd");
		field.setAccessible(true);
		StartAppAd ad = (StartAppAd) field.get(trip.get());
		assertTrue(ad.isResumed());
		trip.pause();
		assertFalse(ad.isResumed());
	}
}
