package br.com.melvono.mapeia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import br.com.melvono.mapeia.trip.data.TollEntity;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.data.TripMapRoute;
import br.com.melvono.mapeia.util.PolylineUtil;

/** Helpers shared by the tests: waiting for an AsyncTask, and a trip stored through the app's own classes. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; AsyncTasks run on real threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Types the digits one at a time at the end of the field, as a keyboard does. */
	public static void typeDigits(EditText field, String digits) {
		for (char digit : digits.toCharArray()) {
			field.append(String.valueOf(digit));
		}
	}

	/** A round trip for 2 people from A to B: a route of two points, one toll of 7.50, expenses fuel 100.00 and tolls 15.00. */
	public static long storeTrip(TripDB db) throws Exception {
		Trip trip = new Trip();
		trip.setFrom("Place A");
		trip.setTo("Place B");
		trip.setDistance("100 km");
		trip.setDistanceKm(100);
		trip.setTotalTime("1 hour");
		trip.setComsuption(10);
		trip.setFuelPrice(5);
		trip.setNumberPeople(2);
		long rowId = trip.save(db);

		TripMapRoute route = new TripMapRoute();
		route.setStartPoint(new LatLng(-23.5, -46.6));
		route.setEndPoint(new LatLng(-22.9, -47.1));
		List<LatLng> points = Arrays.asList(route.getStartPoint(), route.getEndPoint());
		route.setSteps(new JSONArray().put(new JSONObject().put("polyline",
				new JSONObject().put("points", PolylineUtil.encode(points)))));
		route.save(db, rowId);

		TripExpense fuel = new TripExpense();
		fuel.setTripRowId(rowId);
		fuel.setName("Fuel");
		fuel.setValue(trip.calculateTotalSpentWithFuel());
		fuel.save(db);

		TollEntity toll = new TollEntity();
		toll.setTripId(rowId);
		toll.setName("Toll X");
		toll.setLatitude(-23.2);
		toll.setLongitude(-46.8);
		toll.setPrice(7.5);
		toll.save(db);

		TripExpense tolls = new TripExpense();
		tolls.setTripRowId(rowId);
		tolls.setName("Tolls");
		tolls.setValue(15);
		tolls.save(db);
		return rowId;
	}
}
