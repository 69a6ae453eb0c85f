/*
 * Runs the main screen, where two image buttons open the trip and past-trip screens and a third
 * buys the pro SKU. onCreate blocks the screen with a progress dialog and starts IabHelper setup.
 * On success it queries inventory, and that listener sets mIsPremium, saves it through
 * SettingsManager, calls updateUi and dismisses the dialog. A purchase result comes back through
 * onActivityResult into IabHelper, which calls mPurchaseFinishedListener. onDestroy nulls mHelper,
 * so every async callback checks it before going on.
 */
package br.com.melvono.mapeia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import br.com.melvono.mapeia.application.TripPlanningApplication;
import br.com.melvono.mapeia.custom.CustomTypeface;
import br.com.melvono.mapeia.inappbilling.util.IabHelper;
import br.com.melvono.mapeia.inappbilling.util.IabResult;
import br.com.melvono.mapeia.inappbilling.util.Inventory;
import br.com.melvono.mapeia.inappbilling.util.Purchase;
import br.com.melvono.mapeia.lastTrips.LastTripsActivity;
import br.com.melvono.mapeia.settings.SettingsManager;
import br.com.melvono.mapeia.trip.TripActivity;

import com.actionbarsherlock.app.SherlockActivity;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.text.MessageFormat;

public class TripPlanningActivity extends SherlockActivity {

	/**
	 * Static, so every button press reuses the same interpolator instances.
	 */
	private static DecelerateInterpolator sDecelerateInterpolator = new DecelerateInterpolator();
	/**
	 * A tension of 6.0 makes the release animation bounce noticeably past full size before
	 * settling.
	 */
	private static OvershootInterpolator sOvershotInterpolator = new OvershootInterpolator(6.0f);
	private ImageButton newTripButton;
	private ImageButton lastTripsButton;
	private Button proVersionButton;
	private IabHelper mHelper;
	private Banner adBanner;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		
		getSupportActionBar().setIcon(R.drawable.ic_mapeia);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setActionBarTitle();
		
		newTripButton = (ImageButton) findViewById(R.id.new_trip_button);
		newTripButton.setOnClickListener(newTripButtonClick);
		// Returning false leaves the touch unconsumed, so the click listener still fires after the
		// press animation starts.
		newTripButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				animateButton(view, event);
				return false;
			}
		});
		
		lastTripsButton = (ImageButton) findViewById(R.id.last_trips_button);
		lastTripsButton.setOnClickListener(lastTripsButtonClick);
		lastTripsButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				animateButton(v, event);
				return false;
			}
		});
		
		proVersionButton = (Button) findViewById(R.id.pro_version_button);
		proVersionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mProgressDialog is assigned further down in onCreate, before any click can run,
				// and mPurchaseFinishedListener dismisses it first thing.
				mProgressDialog.show();
				mHelper.launchPurchaseFlow(TripPlanningActivity.this, SKU_PRO_VERSION, RC_REQUEST, mPurchaseFinishedListener, "mypurchasetoken");
			}
		});
		
		adBanner = (Banner) findViewById(R.id.startAppBanner);

		// Neither back nor an outside touch can cancel the dialog, so the screen stays blocked
		// until the setup or inventory callback dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.new_trip_please_wait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		
		mHelper = new IabHelper(this, getString(R.string.in_app_billing_key));
		mHelper.enableDebugLogging(false);

		Log.d(TAG, "Starting setup.");
		// On failure the response code is put into the inapp_billing_error_init message through
		// MessageFormat; on success the chain continues with the inventory query.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					mProgressDialog.dismiss();
					complain(MessageFormat.format(getString(R.string.inapp_billing_error_init), result.getResponse()));
					return;
				}

				// mHelper is nulled by onDestroy, so this stops the chain if the activity went
				// away while setup was running.
				if (mHelper == null) return;
				
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
	
	/**
	 * Runs only after an inventory query or a purchase settles. GONE removes the pro button from
	 * the layout entirely, and premium users also lose the banner.
	 */
	private void updateUi() {
		proVersionButton.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
		if (mIsPremium) {
			adBanner.hideBanner();
		} else {
			adBanner.showBanner();
		}
		
	}

	/**
	 * Shows a dialog with one OK button; its null listener means the button only closes the
	 * dialog.
	 */
	void complain(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton(getString(android.R.string.ok), null);
		bld.create().show();
	}

	private static final String TAG = "inappbilling";
	static final String SKU_PRO_VERSION = "gtsrcorp.tripplanning.pro";
	private boolean mIsPremium = false;
	/**
	 * Request code passed to launchPurchaseFlow, which IabHelper matches in handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) return;

		// handleActivityResult returns false for results it does not own, and only those reach the
		// superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// The dialog may still be showing if the activity dies during setup or a purchase. After
		// dispose, mHelper is nulled so late callbacks return early.
		mProgressDialog.dismiss();
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				mProgressDialog.dismiss();
				complain(MessageFormat.format(getString(R.string.inapp_billing_error_init), result.getResponse()));
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			
			Purchase premiumPurchase = inventory.getPurchase(SKU_PRO_VERSION);
			// Any purchase record for the SKU counts as premium. Every successful query saves the
			// result, so a missing purchase also writes false.
			mIsPremium = (premiumPurchase == null) ? false : true;
			SettingsManager.saveIsPremium(getApplicationContext(), mIsPremium);
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			updateUi();
			
			mProgressDialog.dismiss();
			
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// Dismissed before the null check, so the dialog shown by the pro button never stays
			// up.
			mProgressDialog.dismiss();
			
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				// A user cancel passes silently, while any other failure shows its response code.
				if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
					complain(MessageFormat.format(getString(R.string.inapp_billing_error_purchase), result.getResponse()));	
				}
				return;
			}
			Log.d(TAG, "Purchase successful.");

			// Only the pro SKU changes state; a successful purchase of any other SKU changes
			// nothing and shows no message.
			if (purchase.getSku().equals(SKU_PRO_VERSION)) {
				Log.d(TAG, "Purchase completed");
				mIsPremium = true;
				SettingsManager.saveIsPremium(getApplicationContext(), mIsPremium);

				updateUi();
				
				complain(getString(R.string.inapp_billing_purchase_completed));
			}
		}
	};
	
	View.OnClickListener newTripButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TripPlanningActivity.this, TripActivity.class);
			startActivity(intent);
		}
	};	

	View.OnClickListener lastTripsButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TripPlanningActivity.this, LastTripsActivity.class);
			startActivity(intent);
		}
	};	

	/**
	 * The field initializer runs during construction, before onCreate, with the activity as the
	 * context.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	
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
	public void onBackPressed() {
		// Premium users skip the ad SDK's back-press handling; both cases then fall through to the
		// default back handling.
		if (!mIsPremium) {
			startAppAd.onBackPressed();
		}
		super.onBackPressed();
	}

	/**
	 * A press shrinks the view to 95% over 100 ms; up or cancel restores it over 200 ms with
	 * overshoot. Other actions such as MOVE are ignored, so the view stays shrunk while the finger
	 * moves.
	 */
	private void animateButton(View view, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ViewPropertyAnimator.animate(view).scaleX(0.95f).scaleY(0.95f).setDuration(100).setInterpolator(sDecelerateInterpolator);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			ViewPropertyAnimator.animate(view).scaleX(1f).scaleY(1f).setDuration(200).setInterpolator(sOvershotInterpolator);
		}
	}

	/**
	 * The span covers the whole title from 0 to its length. The draw and measure callbacks set the
	 * same typeface, colour and size, so the measured width matches the drawn text. The typeface
	 * is the one TripPlanningApplication registered under ROBOTO_REGULAR.
	 */
	public void setActionBarTitle() {
		SpannableString spString = new SpannableString(getString(R.string.app_name));
		spString.setSpan(new MetricAffectingSpan() {

			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
				tp.setColor(getResources().getColor(R.color.white));
				tp.setTextSize(getResources().getDimension(R.dimen.text_size_actionbar_title));
			}

			@Override
			public void updateMeasureState(TextPaint p) {
				p.setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
				p.setColor(getResources().getColor(R.color.white));
				p.setTextSize(getResources().getDimension(R.dimen.text_size_actionbar_title));
			}
		}, 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(spString);
	}
	
}
