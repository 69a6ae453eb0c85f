package br.com.melvono.mapeia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
import br.com.melvono.mapeia.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class TripPlanningActivityTest {

	@After
	public void notBought() {
		IabHelper.setBought(TripPlanningActivity.SKU_PRO_VERSION, false);
	}

	private TripPlanningActivity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.melvono.mapeia");
		@SuppressWarnings("unchecked")
		Class<TripPlanningActivity> type = (Class<TripPlanningActivity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(type, launcher).setup().get();
	}

	@Test
	public void mainScreenStartsWithFontsTitleAndButtons() throws Exception {
		TripPlanningActivity activity = launch();

		assertTrue(activity.getApplication() instanceof TripPlanningApplication);
		for (String font : new String[] { "regular", "light", "thin", "bold" }) {
			assertNotNull(font, CustomTypeface.getTypeface(font));
		}
		assertEquals("Mapeia", activity.getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_trip_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.last_trips_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_version_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
		assertFalse(SettingsManager.isPremium(activity));
	}
}
