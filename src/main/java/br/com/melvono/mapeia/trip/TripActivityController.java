/*
 * Backs the trip form screen. It reads and checks the form fields, builds a new Trip or updates
 * the loaded one, and runs FetchTripData off the UI thread. For a new trip, that task calls the
 * directions service, fills in the route and distance, and saves the trip, route, fuel expense,
 * tolls and toll expense to the local database. For an edited trip, the task only updates the
 * stored row. createDBHelper must run before loadTripInfo or any save, because mTripDb is null
 * until then. mTrip and mNumberPeople are shared between the click handlers and the background
 * task.
 */
package br.com.melvono.mapeia.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.application.TripPlanningApplication;
import br.com.melvono.mapeia.custom.CustomTypeface;
import br.com.melvono.mapeia.trip.data.StatusCode;
import br.com.melvono.mapeia.trip.data.TollEntity;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.data.TripMapRoute;
import br.com.melvono.mapeia.trip.expenses.TripExpensesActivity;
import br.com.melvono.mapeia.util.CurrencyFormatter;
import br.com.melvono.mapeia.util.PolylineUtil;
import br.com.melvono.mapeia.webService.WebserviceHelper;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripActivityController {
	/**
	 * Request code that startTripMapActivity passes to startActivityForResult.
	 */
	protected static final int ACTIVITY_MAP = 0;

	/**
	 * The from, to, comsuption and fuelPrice fields are overwritten by isAllFieldsFilled every
	 * time save is tapped.
	 */
	protected String from = "";
	protected String to = "";
	protected double comsuption = 0;
	protected double fuelPrice = 0;
	protected boolean oneWay = false;
	/**
	 * Passenger count, which the decrement listener keeps at 1 or more; showTripInfo overwrites it
	 * with the stored value.
	 */
	private int mNumberPeople = 1;

	/**
	 * Used only to read the currency symbol of the device locale.
	 */
	private NumberFormat numberFormatter;

	private Trip mTrip;
	/**
	 * Non-null while a fetch is running; onPostExecute clears it, so startFetchTripData ignores
	 * repeated save taps in the meantime.
	 */
	private FetchTripData mFetchTripDataTask;
	private TripDB mTripDb;

	private TripActivity mActivity;

	public TripActivityController(TripActivity tripActivity) {
		mActivity = tripActivity;
		numberFormatter = NumberFormat.getNumberInstance(mActivity.getResources().getConfiguration().locale);
	}

	public void createDBHelper() {
		mTripDb = new TripDB(mActivity);
		// The database stays open until releaseDBHelper closes it; every load and save in this
		// class goes through this instance.
		mTripDb.open();
	}

	public void releaseDBHelper() {
		mTripDb.close();
	}

	public void startTripMapActivity() {
		Intent i = new Intent(mActivity, TripExpensesActivity.class);
		// The row id is set in doInBackground after the trip is saved, so this call only happens
		// on the OK path.
		i.putExtra(TripExpensesActivity.EXTRA_TRIP_ROW_ID, mTrip.getRowId());
		mActivity.startActivityForResult(i, ACTIVITY_MAP);
	}

	public void setResultEditTrip() {
		// Result code 11 tells the calling screen that an existing trip was updated.
		mActivity.setResult(11);
		mActivity.finish();
	}

	public void startFetchTripData() {
		if (mFetchTripDataTask == null) {
			mFetchTripDataTask = new FetchTripData(mActivity);
			mFetchTripDataTask.execute();
		}
	}

	public void showDialogConfirmExit() {
		// If from or to is empty, the screen closes at once; otherwise the user must confirm
		// leaving.
		if (mActivity.edtFrom.getText().toString().equals("") || mActivity.edtTo.getText().toString().equals(""))
			mActivity.finish();
		else
			showConfirmExitDialog();
	}

	public void setActionBarTitle() {
		SpannableString spString = new SpannableString(mActivity.getString(R.string.new_trip));
		// The span covers the whole title; draw and measure states get the same typeface, colour
		// and size so measured width matches what is drawn.
		spString.setSpan(new MetricAffectingSpan() {
			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
				tp.setColor(mActivity.getResources().getColor(R.color.white));
				tp.setTextSize(mActivity.getResources().getDimension(R.dimen.text_size_actionbar_title));
			}

			@Override
			public void updateMeasureState(TextPaint p) {
				p.setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
				p.setColor(mActivity.getResources().getColor(R.color.white));
				p.setTextSize(mActivity.getResources().getDimension(R.dimen.text_size_actionbar_title));
			}
		}, 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		mActivity.getSupportActionBar().setTitle(spString);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_item_save:
			calculateTrip();
			break;
		case android.R.id.home:
			mActivity.finish();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	public void setCurrency() {
		// Appends the symbol in parentheses to whatever label text is already there, so a second
		// call would append it again.
		mActivity.fuelPriceLabel.setText(mActivity.fuelPriceLabel.getText() + " ("
				+ numberFormatter.getCurrency().getSymbol() + ")");
	}

	public void loadTripInfo(long rowId) {
		// Needs mTripDb opened by createDBHelper first.
		mTrip = Trip.getTripByRowId(mTripDb, rowId);
		showTripInfo();
	}

	private void showTripInfo() {
		mActivity.edtFrom.setText(mTrip.getFrom());
		// From and to are locked when editing because calculateTrip keeps the stored addresses and
		// does not read them back for an existing trip.
		mActivity.edtFrom.setEnabled(false);
		mActivity.edtFrom.setClickable(false);

		mActivity.edtTo.setText(mTrip.getTo());
		mActivity.edtTo.setEnabled(false);
		mActivity.edtTo.setClickable(false);

		// Shown as Java's double text, e.g. 12.5 appears as "12.5".
		mActivity.edtComsuption.setText(mTrip.getComsuption() + "");

		mActivity.edtFuelPrice.setText(CurrencyFormatter.formatValue(mTrip.getFuelPrice()));
		mNumberPeople = mTrip.getNumberPeople();
		mActivity.edtNumberPeople.setText(mNumberPeople + "");

		if (mTrip.isMetricUnit())
			mActivity.rbMetricUnit.setChecked(true);
		else
			mActivity.rbImperialUnit.setChecked(true);

		if (mTrip.isOneWay())
			mActivity.cbOneWay.setChecked(true);
		else
			mActivity.cbTwoWay.setChecked(true);
	}

	public void setClickListeners() {
		mActivity.incNumberPeopleButton.setOnClickListener(mIncNumberPeopleClick);
		mActivity.decNumberPeopleButton.setOnClickListener(mDecNumberPeopleClick);
	}

	View.OnClickListener mIncNumberPeopleClick = new View.OnClickListener() {
		public void onClick(View v) {
			mNumberPeople++;
			mActivity.edtNumberPeople.setText(mNumberPeople + "");
		}
	};

	View.OnClickListener mDecNumberPeopleClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The count never goes below 1; taps at 1 do nothing.
			if (mNumberPeople > 1) {
				mNumberPeople--;
				mActivity.edtNumberPeople.setText(mNumberPeople + "");
			}
		}
	};

	private boolean isAllFieldsFilled() {
		// Get data fields values
		from = mActivity.edtFrom.getText().toString();
		to = mActivity.edtTo.getText().toString();

		// Commas become dots, so "12,5" parses as 12.5; empty or unparseable text gives 0, which
		// fails the check below.
		if (!mActivity.edtComsuption.getText().toString().equals("")) {
			try {
				comsuption = Double.parseDouble(mActivity.edtComsuption.getText().toString().trim().replace(",", "."));
			} catch (Exception e) {
				comsuption = 0;
			}
		} else {
			comsuption = 0;
		}

		String fuel = mActivity.edtFuelPrice.getText().toString().trim().replace(",", ".");
		try {
			fuelPrice = Double.parseDouble(fuel);
		} catch (Exception e) {
			fuelPrice = 0;
		}

		// All four values are required, and both numbers must be positive, so zero or negative
		// entries are rejected like empty ones.
		if (from.equals("") || to.equals("") || !(comsuption > 0) || !(fuelPrice > 0))
			return false;
		else
			return true;
	}

	private void calculateTrip() {
		if (isAllFieldsFilled()) {
			// Only cbOneWay is read; any other state counts as a round trip.
			this.oneWay = mActivity.cbOneWay.isChecked();
			// A new Trip is created only for a new entry; in edit mode the loaded mTrip, with its
			// row id and addresses, is changed in place.
			if (!mActivity.mIsEditTrip) {
				mTrip = new Trip();
				mTrip.setFrom(from);
				mTrip.setTo(to);
			}
			mTrip.setComsuption(comsuption);
			mTrip.setMetricUnit(mActivity.rbMetricUnit.isChecked());
			mTrip.setFuelPrice(fuelPrice);
			mTrip.setNumberPeople(mNumberPeople);
			mTrip.setOneWay(oneWay);

			startFetchTripData();
		} else {
			showFillAllFieldsToast();
		}
	}

	private void showFillAllFieldsToast() {
		Toast toast = Toast.makeText(mActivity, mActivity.getString(R.string.new_trip_fill_all_fields_message),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showDialogTryAgain() {
		ErrorDialogFragment error = new ErrorDialogFragment();
		error.show(mActivity.getSupportFragmentManager(), "error");
	}

	private void showErrorToast() {
		Toast.makeText(mActivity, mActivity.getString(R.string.new_trip_toast_no_results_found), Toast.LENGTH_LONG).show();
	}

	public void showConfirmExitDialog() {
		ConfirmExitDialogFragment dialog = new ConfirmExitDialogFragment();
		dialog.show(mActivity.getSupportFragmentManager(), "confirmExit");
	}
	
	public static class ConfirmExitDialogFragment extends DialogFragment {
		DialogClickListener mListener;
		/**
		 * getActivity returns null at construction time, so this value is replaced in onAttach
		 * before onCreateDialog uses it.
		 */
		Context mContext = getActivity();

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;

			// The host activity must implement DialogClickListener or this cast throws
			// ClassCastException.
			mListener = (DialogClickListener) activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

			// set title
			alertDialogBuilder.setTitle(getString(R.string.dialog_title_warning));

			// set dialog message
			alertDialogBuilder.setMessage(getString(R.string.dialog_confirm_exit));

			alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Notify Host Activity
					if (mListener != null) {
						// false marks an exit confirmation; ErrorDialogFragment passes true to
						// request a retry.
						mListener.onDialogPositiveClick(false);
					}
				}
			});

			// With a null listener, the No button only dismisses the dialog.
			alertDialogBuilder.setNegativeButton(getString(R.string.no), null);

			AlertDialog alertDialog = alertDialogBuilder.create();

			return alertDialog;
		}
	}

	public static class ErrorDialogFragment extends DialogFragment {
		DialogClickListener mListener;
		Context mContext = getActivity();

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;

			mListener = (DialogClickListener) activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

			// set title
			alertDialogBuilder.setTitle(getString(R.string.new_trip_dialog_error_title));

			// set dialog message
			alertDialogBuilder.setMessage(getString(R.string.new_trip_dialog_error_message));

			alertDialogBuilder.setPositiveButton(getString(R.string.try_again),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Notify Host Activity
							if (mListener != null) {
								// true tells the host to retry the fetch.
								mListener.onDialogPositiveClick(true);
							}
						}
					});

			alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);

			AlertDialog alertDialog = alertDialogBuilder.create();

			return alertDialog;
		}
	}

	public class FetchTripData extends AsyncTask<Void, Void, StatusCode> {
		private Context mContext;
		ProgressDialog mProgressDialog;

		public FetchTripData(Context context) {
			mContext = context;
			// The progress dialog is built once per task with the activity as context.
			mProgressDialog = new ProgressDialog(mContext);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage(mActivity.getString(R.string.new_trip_please_wait));
			// Not cancelable, so the user cannot act on the form while the database and network
			// work runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected StatusCode doInBackground(Void... params) {
			StatusCode statusCode;
			// New trips go through the web services; edits skip them and only update the stored
			// row.
			if (!mActivity.mIsEditTrip) {
				// Call the webservice
				String result = WebserviceHelper.callWebserviceDirections(mTrip.getFrom(), mTrip.getTo(),
						mTrip.isMetricUnit());
				// A null result, an empty string or the literal text "null" are all treated as a
				// failed call.
				if (result != null && !result.equals("") && !result.equals("null")) {
					try {
						JSONObject objectResult = new JSONObject(result);

						String statusApi = objectResult.getString("status");

						// Any status other than OK is returned unchanged; onPostExecute shows it
						// as the no-results toast.
						if (StatusCode.valueOf(statusApi) == StatusCode.OK) {
							JSONArray results = objectResult.getJSONArray("routes");
							// Only the first route and its first leg are used.
							JSONObject jsonRoute = results.getJSONObject(0);

							JSONArray legs = jsonRoute.getJSONArray("legs");
							JSONObject leg = legs.getJSONObject(0);

							JSONObject start_location = leg.getJSONObject("start_location");
							double latStart = start_location.getDouble("lat");
							double longiStart = start_location.getDouble("lng");

							// Take the trip route information
							TripMapRoute tripMapRoute = new TripMapRoute();
							tripMapRoute.setStartPoint(new LatLng(latStart, longiStart));
							JSONArray steps = leg.getJSONArray("steps");
							tripMapRoute.setSteps(steps);

							JSONObject end_location = leg.getJSONObject("end_location");
							double latDest = end_location.getDouble("lat");
							double longiDest = end_location.getDouble("lng");
							tripMapRoute.setEndPoint(new LatLng(latDest, longiDest));

							mTrip.setTripMapRoute(tripMapRoute);

							String startAddress = leg.getString("start_address");
							// The typed from and to are replaced by the addresses the service
							// resolved.
							mTrip.setFrom(startAddress);

							String endAddress = leg.getString("end_address");
							mTrip.setTo(endAddress);

							String totalTime = leg.getJSONObject("duration").getString("text");
							mTrip.setTotalTime(totalTime);

							String totalDistance = leg.getJSONObject("distance").getString("text");
							mTrip.setDistance(totalDistance);

							// The distance value is in metres; for imperial units it is divided by
							// 1.6, e.g. 160000 m gives 160 km and then 100 miles.
							double distanceKm = ((leg.getJSONObject("distance").getDouble("value")) / 1000d);
							if (!mTrip.isMetricUnit())
								distanceKm = distanceKm / 1.6;

							mTrip.setDistanceKm(distanceKm);
							Log.i("FetchTripData", "Unit: " + ((mTrip.isMetricUnit()) ? "km" : "miles"));
							Log.i("FetchTripData", "Distance: " + distanceKm);

							// finished fetch route information and save it into
							// DB
							long rowId = mTrip.save(mTripDb);
							mTrip.setRowId(rowId);
							Log.i("FetchTripData", "Trip saved! id: " + rowId);

							// Save Route
							Log.i("FetchTripData", "Saving route...");
							tripMapRoute.save(mTripDb, rowId);

							// Save the Expense with the gasoline
							Log.i("FetchTripData", "Saving expense with fuel...");
							TripExpense expenseFuel = new TripExpense();
							expenseFuel.setTripRowId(rowId);
							expenseFuel.setName(mActivity.getString(R.string.expense_fuel));
							// Computed after distance, consumption, price and direction are all
							// set on mTrip.
							expenseFuel.setValue(mTrip.calculateTotalSpentWithFuel());
							expenseFuel.save(mTripDb);

							// Get all tolls in the way and the prices
							String encodedPointsRoute = PolylineUtil.encode(PolylineUtil.decodeSteps(steps));

							String resultToll = WebserviceHelper.callCalculateTollService(encodedPointsRoute);
							// A null result from bad toll JSON counts as no tolls, so the trip
							// still finishes with OK.
							List<TollEntity> tolls = parseTolls(resultToll);

							double totalToll = 0;
							if (tolls != null && tolls.size() > 0) {
								for (TollEntity toll : tolls) {
									toll.setTripId(rowId);
									toll.save(mTripDb);
									totalToll += toll.getPrice();
								}
							}

							// If the user have any toll in the route save a
							// TripExpense
							if (totalToll > 0) {
								// Round trips pay every toll twice, e.g. tolls of 5.0 and 7.5 give
								// 12.5, then 25.0.
								if (!mTrip.isOneWay())
									totalToll = totalToll * 2;
								// save toll expense
								TripExpense tollsExpense = new TripExpense();
								tollsExpense.setTripRowId(rowId);
								tollsExpense.setName(mActivity.getString(R.string.expense_toll));
								tollsExpense.setValue(totalToll);
								tollsExpense.save(mTripDb);
							}

							statusCode = StatusCode.OK;
						} else {
							statusCode = StatusCode.valueOf(statusApi);
						}

					} catch (JSONException e) {
						// Malformed directions JSON is reported the same way as a failed call,
						// which leads to the retry dialog.
						Log.e("FetchTripData", "Error decoding result", e);
						statusCode = StatusCode.CALL_WEBSERVICE_ERROR;
					}
				} else {
					statusCode = StatusCode.CALL_WEBSERVICE_ERROR;
				}
			} else {
				mTrip.update(mTripDb);
				statusCode = StatusCode.EDIT_TRIP;
			}

			return statusCode;

		}

		@Override
		protected void onPostExecute(StatusCode result) {
			// Runs on the UI thread, so dismissing the dialog and starting activities is allowed
			// here.
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Cleared before dispatching the result so a retry from the error dialog can start a
			// new task.
			mFetchTripDataTask = null;

			if (result == StatusCode.OK) {
				startTripMapActivity();
			} else if (result == StatusCode.EDIT_TRIP) {
				setResultEditTrip();
			} else if (result == StatusCode.CALL_WEBSERVICE_ERROR) {
				showDialogTryAgain();
			} else {
				showErrorToast();
			}

		}

		/**
		 * Each entry needs name, lat, long and price; one missing or malformed field makes the
		 * whole method return null instead of a partial list.
		 */
		private List<TollEntity> parseTolls(String resultToll) {
			List<TollEntity> tolls = new ArrayList<TollEntity>();
			try {
				JSONObject objectResult = new JSONObject(resultToll);

				JSONArray tollsArray = objectResult.getJSONArray("tolls");

				for (int i = 0; i < tollsArray.length(); i++) {
					JSONObject tollObject = tollsArray.getJSONObject(i);
					String nameToll = tollObject.getString("name");
					double latitudeToll = tollObject.getDouble("lat");
					double longiToll = tollObject.getDouble("long");
					double price = tollObject.getDouble("price");
					TollEntity toll = new TollEntity();
					toll.setName(nameToll);
					toll.setLatitude(latitudeToll);
					toll.setLongitude(longiToll);
					toll.setPrice(price);
					tolls.add(toll);
				}

				return tolls;
			} catch (JSONException e) {
				Log.e("FetchTripData", "Error decoding tolls", e);
				return null;
			}
		}
	}
}
