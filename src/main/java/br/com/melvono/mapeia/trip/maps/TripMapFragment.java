/*
 * Shows one saved trip on a map, with a summary panel of its origin, destination, distance and
 * total time. onCreateView opens the trip database and loads the trip named by the "rowId"
 * argument. It attaches the trip's stored route, then has TripMapFragmentController set up the map
 * and draw that route. The controller reads mTrip directly, so the trip must be loaded before any
 * controller call. The expand button hides or shows the summary panel, a touch listener animates
 * presses, and onDestroyView removes the inner map fragment and closes the database.
 */
package br.com.melvono.mapeia.trip.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripMapRoute;

import com.google.android.gms.maps.SupportMapFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TripMapFragment extends SupportMapFragment {
	
	// Result Identification
	public static final int RESULT_EDIT_TRIP = 700;
	
	// Local variables
	private TripMapFragmentController mController;
	/**
	 * Shared by every instance; it eases the press-down shrink of the expand button.
	 */
	private static DecelerateInterpolator sDecelerateInterpolator = new DecelerateInterpolator();
    /**
     * A tension of 6 makes the release bounce past full size before it settles.
     */
    private static OvershootInterpolator sOvershotInterpolator = new OvershootInterpolator(6f);
	
    // Controllers
	private TripDB mTripDb;
	
	// Layout components
	private View mTripInfoLayout;
	private ImageButton mExpandMapButton;
	private TextView fromTextView;
	private TextView toTextView;
	private TextView distanceTextView;
	private TextView totalTimeTextView;
	
	// Flags
	protected boolean mIsExpanded = false;
	
	// Variables
	protected Trip mTrip;
	
	public TripMapFragment() {
    }

	/**
	 * Puts the trip's row id in the arguments bundle, so the fragment can be recreated with the
	 * same trip; onCreateView reads it back under the same "rowId" key.
	 */
	public static TripMapFragment newInstance(long tripRowId) {
		Bundle bundle = new Bundle();
		bundle.putLong("rowId", tripRowId);

		TripMapFragment instance = new TripMapFragment();
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Open database controller to obtain information from repository
		mTripDb = new TripDB(getActivity());
		mTripDb.open();
		
		// Instantiate controller
		mController = new TripMapFragmentController(this, mTripDb);
		
		// Get layout and components
		View theView = inflater.inflate(R.layout.map, container, false);
		mTripInfoLayout = theView.findViewById(R.id.trip_info);
		fromTextView = (TextView) theView.findViewById(R.id.from);
		toTextView = (TextView) theView.findViewById(R.id.to);
		distanceTextView = (TextView) theView.findViewById(R.id.distance);
		totalTimeTextView = (TextView) theView.findViewById(R.id.totalTime);
		mExpandMapButton = (ImageButton) theView.findViewById(R.id.expand_button);
		mExpandMapButton.setOnClickListener(mExpandButtonClick);

		mExpandMapButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction = event.getAction();
                
                switch (eventaction) {
                case MotionEvent.ACTION_DOWN:
                	// Pressing shrinks the button to 95% of its size over 100 ms.
                	ViewPropertyAnimator.animate(v).scaleX(0.95f).scaleY(0.95f).
                    setDuration(100).setInterpolator(sDecelerateInterpolator);
                	break;

                case MotionEvent.ACTION_UP:

                // ACTION_UP falls through to here, so both release and cancel restore full size
                // over 200 ms with the overshoot bounce.
                case MotionEvent.ACTION_CANCEL:
                	ViewPropertyAnimator.animate(v).scaleX(1).scaleY(1).
                    setDuration(200).setInterpolator(sOvershotInterpolator);
                    break;
                }
                
                // Return false so the click listener still receives the event
                return false;
            }
		});
		
		// Obtain extra information from arguments
		long tripRowId = getArguments().getLong("rowId");
		// mTrip must be set before getTripRoute, which reads the trip's row id through this
		// fragment.
		mTrip = Trip.getTripByRowId(mTripDb, tripRowId);
		// Obtain the Trip Map Route record
		TripMapRoute route = mController.getTripRoute();
		// Adds the route to Trip
		mTrip.setTripMapRoute(route);
		
		// Updates information on Map and trip
		mController.setUpMapIfNeeded();
		// Runs after setUpMapIfNeeded because the route drawing it starts adds markers to that
		// map.
		updateTripInfo(true);
		
		return theView;
	}

	@Override
	public void onDestroyView() {
		// Removes the map fragment under R.id.mapview from the activity's fragment manager. If the
		// commit throws IllegalStateException, it is ignored so that the database still gets
		// closed.
		try {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.mapview);
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
		catch (IllegalStateException e) {
		}
		
		mTripDb.close();
		
		super.onDestroyView();
	}

	View.OnClickListener mExpandButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When expanded, the summary panel is set to GONE, so it takes no room in the layout;
			// a second tap shows it again.
			mIsExpanded = !mIsExpanded;
			
			if (mIsExpanded) {
				mTripInfoLayout.setVisibility(View.GONE);
			} else {
				mTripInfoLayout.setVisibility(View.VISIBLE);
			}
		}
    };
	
	/**
	 * Fills the summary texts from mTrip, with the from and to values prefixed by their
	 * string-resource labels. Passing true also starts drawing the route on the map, which
	 * onCreateView does once.
	 */
	private void updateTripInfo(boolean updateMapPoints) {
		fromTextView.setText(getString(R.string.from) + " " + mTrip.getFrom());
		toTextView.setText(getString(R.string.to) + " " + mTrip.getTo());
		distanceTextView.setText(mTrip.getDistance());
		totalTimeTextView.setText(mTrip.getTotalTime());
		
		if (updateMapPoints) {
			mController.addRouteToMap();
		}
	}
}
