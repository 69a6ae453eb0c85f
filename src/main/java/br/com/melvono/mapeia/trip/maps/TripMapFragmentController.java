/*
 * Draws a trip's route on the Google map for TripMapFragment. The fragment creates this controller
 * with its open TripDB and calls setUpMapIfNeeded to obtain and configure the map. It then calls
 * addRouteToMap, which runs UpdateMapInfo. That task shows a progress dialog, then on the UI
 * thread places start, end and toll pins, draws the route line and moves the camera. Several
 * methods read the fragment's mTrip field, so the trip must be loaded first.
 */
package br.com.melvono.mapeia.trip.maps;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.trip.data.TollEntity;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripMapRoute;
import br.com.melvono.mapeia.trip.maps.pin.PlacePinInfoAdapter;
import br.com.melvono.mapeia.util.CurrencyFormatter;
import br.com.melvono.mapeia.util.PolylineUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import org.json.JSONArray;

public class TripMapFragmentController {
	
	// GoogleMaps object
	private final float ZOOM_LEVEL = 8;
	/**
	 * Null until setUpMapIfNeeded runs; every drawing method assumes it is set.
	 */
	private GoogleMap mMap;

	// Fragments and Activities objects
	private TripMapFragment mFragment;
	private TripDB mTripDb;
	
	public TripMapFragmentController(TripMapFragment fragment, TripDB db) {
		mFragment = fragment;
		mTripDb = db;
	}
	
	public Trip getTrip(long rowId) {
		return Trip.getTripByRowId(mTripDb, rowId);
	}
	
	public void setUpMapIfNeeded() {
		if (null == mMap) {
	        // Configures the map only on the first call: zoom buttons on, map toolbar off, and
	        // marker popups built by PlacePinInfoAdapter.
	        mMap = ((SupportMapFragment) mFragment.getFragmentManager().findFragmentById(R.id.mapview)).getMap();
	        
	        mMap.getUiSettings().setZoomControlsEnabled(true);
	        mMap.getUiSettings().setMapToolbarEnabled(false);
	        mMap.setInfoWindowAdapter(new PlacePinInfoAdapter(mFragment.getActivity()));
		}
	}
	
	public void addRouteToMap() {
		// Each call starts a new task, so calling it twice adds every pin and line twice.
		new UpdateMapInfo(mFragment.getActivity()).execute();
	}
	
	public TripMapRoute getTripRoute() {
		return TripMapRoute.getRouteByTripId(mTripDb, mFragment.mTrip.getRowId());
	}
	
	public void addTripRouteOverlay(JSONArray steps) {
		// Turns the route's JSON steps into points and draws them as one blue geodesic line of
		// width 5.
		List<LatLng> points = PolylineUtil.decodeSteps(steps);
		mMap.addPolyline(new PolylineOptions().addAll(points).width(5).color(Color.BLUE).geodesic(true));
	}

	public class UpdateMapInfo extends AsyncTask<Void, Void, Void> {
			
		ProgressDialog mProgressDialog;
		private Context mContext;
		
		public UpdateMapInfo(Context ctx) {
			mContext = ctx;
			mProgressDialog = new ProgressDialog(mContext);
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog can't be cancelled, so the user can't dismiss it before onPostExecute
			// finishes drawing.
			mProgressDialog.setMessage(mContext.getString(R.string.updating_map));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done; the task only brackets the drawing with showing and
			// dismissing the dialog.
			return null;
		}
		  
		@Override
		protected void onPostExecute(Void nothing) {
			
			// Runs on the UI thread, where the map must be changed.
			TripMapRoute tripMapRoute = mFragment.mTrip.getTripMapRoute();
			
			// Without a stored route nothing is drawn, and only the dialog is closed.
			if (tripMapRoute != null) {
				// Add "from" pin on mapview
				mMap.addMarker(new MarkerOptions().
								position(tripMapRoute.getStartPoint()).
								title(mFragment.getString(R.string.from) + " " + mFragment.mTrip.getFrom()).
								icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_green))).showInfoWindow();
				
				// Add "to" pin on mapview
				mMap.addMarker(new MarkerOptions().
						position(tripMapRoute.getEndPoint()).
						title(mFragment.getString(R.string.to) + " " + mFragment.mTrip.getTo()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_blue)));
				
				addTripRouteOverlay(tripMapRoute.getSteps());
				
				// Add tolls on mapview
				List<TollEntity> tolls = TollEntity.getAllTollsByTripId(mTripDb, mFragment.mTrip.getRowId());
				
				if (tolls != null && tolls.size() > 0) {
					for (TollEntity toll : tolls) {
						// The title packs the name and the formatted price as "name#price", which
						// PlacePinInfoAdapter splits apart again; for example, a price of 5
						// becomes the name, '#', the currency symbol and " 5.00".
						mMap.addMarker(new MarkerOptions().
								position(new LatLng(toll.getLatitude(), toll.getLongitude())).
								title( toll.getName() + "#" + CurrencyFormatter.formatCurrencyValue(mFragment.getActivity(), toll.getPrice())).
								icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_toll)));
					}
				}
				
				// Centres on the start point at zoom level 8 with no animation.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tripMapRoute.getStartPoint(), ZOOM_LEVEL));
			}
			
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
