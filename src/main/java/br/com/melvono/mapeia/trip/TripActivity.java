/*
 * Runs the trip entry screen: it binds the form widgets, hands title, currency, data loading,
 * click wiring and menu actions to a TripActivityController, and shows or hides an ad banner by
 * premium status. The controller's database helper is created before any other controller call and
 * released in onDestroy. When started with the edit flag, the controller loads the trip for the
 * given row id before click listeners are attached. Dialog answers return through
 * onDialogPositiveClick, which either repeats the trip data fetch or closes the screen.
 */
package br.com.melvono.mapeia.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.settings.SettingsManager;
import br.com.melvono.mapeia.util.CurrencyFormatter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

public class TripActivity extends SherlockFragmentActivity implements
		DialogClickListener {

	private TripActivityController mController;
	// attribute of trip
	protected EditText edtFrom, edtTo;
	protected EditText edtFuelPrice;
	protected EditText edtComsuption;
	protected TextView fuelPriceLabel;
	protected TextView edtNumberPeople;
	protected ImageButton incNumberPeopleButton;
	protected ImageButton decNumberPeopleButton;
	protected RadioButton cbOneWay;
	protected RadioButton cbTwoWay;
	protected RadioButton rbImperialUnit;
	protected RadioButton rbMetricUnit;
	protected ImageButton btnCalculate;

	/**
	 * Working trip values, starting as an empty route, zero consumption and price, one traveller
	 * and oneWay false.
	 */
	protected String from = "";
	protected String to = "";
	protected double comsuption = 0.0;
	protected double fuelPrice = 0;
	protected int numberPeople = 1;
	protected boolean oneWay = false;

	public static final String EXTRA_TRIP_ROW_ID = "trip_row_id";
	public static final String EXTRA_EDIT_TRIP = "edit_trip";
	/**
	 * Stays false unless the launching intent carries EXTRA_EDIT_TRIP set to true.
	 */
	public boolean mIsEditTrip = false;

	private Banner adBanner;
	/**
	 * Built with this activity at field initialisation; its onResume and onPause are forwarded
	 * from the matching lifecycle methods below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private boolean mIsPremium = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip);

		// deal with styling and data logic on the controller
		mController = new TripActivityController(this);
		mController.createDBHelper();

		// config screen title
		getSupportActionBar().setIcon(R.drawable.ic_mapeia);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		mController.setActionBarTitle();

		// get elements of view
		edtFrom = (EditText) findViewById(R.id.edtDe);
		edtFrom.requestFocus();
		edtTo = (EditText) findViewById(R.id.edtPara);
		edtComsuption = (EditText) findViewById(R.id.edtConsumo);
		fuelPriceLabel = (TextView) findViewById(R.id.textView5);
		mController.setCurrency();
		edtFuelPrice = (EditText) findViewById(R.id.edtPreco);
		// The formatter is attached before setText("0"), so the initial zero also passes through
		// it.
		edtFuelPrice.addTextChangedListener(new CurrencyFormatter(this));
		edtFuelPrice.setText("0");
		// On gaining focus the caret is moved to the end, so typed digits go after the current
		// value.
		edtFuelPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					setEndPosition(edtFuelPrice);
			}
		});
		edtFuelPrice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtFuelPrice.requestFocus();
				showKeyboard(edtFuelPrice);
				// Returning true consumes the touch, so the widget's own tap handling, including
				// caret placement, does not run; focus and keyboard are requested by hand instead.
				return true;
			}
		});
		edtNumberPeople = (TextView) findViewById(R.id.edtNroPessoas);
		rbMetricUnit = (RadioButton) findViewById(R.id.rb_metric_unit);
		rbImperialUnit = (RadioButton) findViewById(R.id.rb_imperial_unit);
		incNumberPeopleButton = (ImageButton) findViewById(R.id.inc_button);
		decNumberPeopleButton = (ImageButton) findViewById(R.id.dec_button);
		cbOneWay = (RadioButton) findViewById(R.id.cbIda);
		cbTwoWay = (RadioButton) findViewById(R.id.cbIdaVolta);

		// get bundle with parameters
		Bundle extras = getIntent().getExtras();
		// Extras are null when the screen is opened without parameters, and the form then keeps
		// its defaults.
		if (extras != null) {
			mIsEditTrip = extras.getBoolean(EXTRA_EDIT_TRIP, false);
			if (mIsEditTrip) {
				// getLong returns 0 when the row id extra is absent.
				long tripRowId = extras.getLong(EXTRA_TRIP_ROW_ID);
				mController.loadTripInfo(tripRowId);
			}
		}
		mController.setClickListeners();
		adBanner = (Banner) findViewById(R.id.startAppBanner);
		// Premium status is read on every onCreate, so a change takes effect the next time the
		// screen is created.
		mIsPremium = SettingsManager.isPremium(getApplicationContext());
		if (mIsPremium) {
			adBanner.hideBanner();
		} else {
			adBanner.showBanner();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onDestroy() {
		mController.releaseDBHelper();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_new_trip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action bar item clicks are handled by the controller
		return mController.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen on any returned result, whatever the request or result code.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Show a popup to confirm the exit from the process
		mController.showDialogConfirmExit();
	}

	private void setEndPosition(EditText editText) {
		// The caret goes to the text length, e.g. a four-character value puts it after the fourth
		// character.
		final int position = editText.length();
		final Editable eText = editText.getText();
		Selection.setSelection(eText, position);
	}

	public void showKeyboard(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
		imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onDialogPositiveClick(boolean tryAgain) {
		// True repeats the controller's trip data fetch; false ends the activity.
		if (tryAgain) {
			mController.startFetchTripData();
		} else {
			finish();
		}
	}
}
