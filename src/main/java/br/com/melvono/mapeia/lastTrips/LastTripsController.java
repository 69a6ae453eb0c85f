/*
 * Runs the trip history screen for LastTripsActivity. It owns the TripDB, which the activity opens
 * through createDBHelper before initViews and closes through releaseDBHelper. Each initViews, and
 * each confirmed deletion, queries all trips again and sets a new adapter on the activity's list.
 * A tap opens the expenses screen for the trip's row id, and a long press asks before deleting
 * that trip. The delete-all menu item asks before clearing every trip. Each delete removes the
 * trip rows and the expense and route rows tied to them, then reloads the list.
 */
package br.com.melvono.mapeia.lastTrips;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.AdapterView;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.application.TripPlanningApplication;
import br.com.melvono.mapeia.custom.CustomTypeface;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.data.TripMapRoute;
import br.com.melvono.mapeia.trip.expenses.TripExpensesActivity;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class LastTripsController 
{ 
    private LastTripsActivity mActivity;
    private TripDB mTripDb;
    private ArrayList<Trip> mList;
    private LastTripsAdapter mAdapter;
    
    public LastTripsController(LastTripsActivity activity)
    {
    	mActivity = activity;
    	mList = new ArrayList<Trip>();
    }
    
    /**
     * Must run before initViews or any delete, since all of them use mTripDb.
     */
    public void createDBHelper()
    {
    	mTripDb = new TripDB(mActivity);
    	mTripDb.open();
    }
    
    /**
     * Requires a prior createDBHelper; with mTripDb still null this throws a NullPointerException.
     */
    public void releaseDBHelper()
    {
    	mTripDb.close();
    }
    
    /**
     * Called from the activity's onResume, so the title and the list are rebuilt on every return
     * to the screen.
     */
    public void initViews()
    {
    	setActionBarTitle();
    	loadTrips();
    }

    /**
     * Builds a new adapter each time rather than calling setAdapterList. setEmptyView makes the
     * list show emptyView whenever the query returns no trips.
     */
    private void loadTrips()
    {
    	mList = Trip.getAllTrips(mActivity, mTripDb);
    	mAdapter = new LastTripsAdapter(mActivity, mList);

    	mActivity.tripsList.setAdapter(mAdapter);
    	mActivity.tripsList.setEmptyView(mActivity.emptyView);
    	mActivity.tripsList.setOnItemClickListener(mListItemClick);
    	mActivity.tripsList.setOnItemLongClickListener(mListLongClick);
    }
    
    /**
     * Field initializers run during construction, so both listeners exist before loadTrips
     * attaches them. The position is mapped through the adapter to the trip, and its row id is
     * passed on.
     */
    AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener()
    {        
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
		    Trip trip = mAdapter.getItem(position);
			startTripMapActivity(trip.getRowId());
		}
	};
    
    AdapterView.OnItemLongClickListener mListLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			Trip trip = mAdapter.getItem(position);		
			showDeleteTripDialog(trip.getRowId());
			// Returning true consumes the long press, so the normal click does not also fire and
			// open the trip.
			return true;
		}
	};
	
	/**
	 * tripId is final so the Yes listener can capture it.
	 */
	private void showDeleteTripDialog(final long tripId) 
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(mActivity.getString(R.string.dialog_delete_trip_title));
        builder.setMessage(mActivity.getString(R.string.dialog_delete_trip_message));
        // With cancelable false, the back key and outside touches do not close the dialog; only
        // Yes or No do.
        builder.setCancelable(false);
        builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() 
        {
                public void onClick(DialogInterface dialog, int id) 
                {
                	deleteTrip(tripId);
                	// Reloading after the delete makes the list match the database again.
                	loadTrips();
                    dialog.dismiss();
                }
        });
        
        builder.setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() 
        {
                public void onClick(DialogInterface dialog, int id) 
                {
                        dialog.cancel();
                }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
	
    private void showDeleteAllDialog() 
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(mActivity.getString(R.string.dialog_delete_history_title));
        builder.setMessage(mActivity.getString(R.string.dialog_delete_history_message));
        builder.setCancelable(false);
        builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() 
        {
                public void onClick(DialogInterface dialog, int id) 
                {
                	deleteAllTrips();
                	loadTrips();
                    dialog.dismiss();
                }
        });
        
        builder.setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() 
        {
                public void onClick(DialogInterface dialog, int id) 
                {
                        dialog.cancel();
                }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
	
    /**
     * Removes the trip row and then its expense and route rows under the same trip id.
     */
    private void deleteTrip(long tripId)
    {
    	Trip.deleteTrip(mTripDb, tripId);
    	TripExpense.deleteByTripId(mTripDb, tripId);
    	TripMapRoute.deleteByTripId(mTripDb, tripId);
    }
    
    /**
     * Clears every trip, expense and route row in the three tables.
     */
    private void deleteAllTrips()
    {
    	Trip.deleteAll(mTripDb);
    	TripExpense.deleteAll(mTripDb);
    	TripMapRoute.deleteAll(mTripDb);
    }
    
    /**
     * Opens TripExpensesActivity and passes the trip's row id as the EXTRA_TRIP_ROW_ID extra.
     */
    public void startTripMapActivity(long rowId)
    {
		Intent intent = new Intent(mActivity, TripExpensesActivity.class);
	    intent.putExtra(TripExpensesActivity.EXTRA_TRIP_ROW_ID, rowId);
	    mActivity.startActivity(intent);
    }
    
    private void setActionBarTitle()
    {
        SpannableString spString = new SpannableString(mActivity.getString(R.string.historical));
        // The span covers the whole title. If nothing is stored under ROBOTO_REGULAR, a null
        // typeface is set and the paint uses the default font.
        spString.setSpan(new MetricAffectingSpan() 
	    {
		    // Draw and measure apply the same font, colour and size, so the measured width matches
		    // the drawn title. The typeface is fetched on each call, so a font stored later is
		    // still picked up.
		    @Override public void updateDrawState(TextPaint tp) 
			{
			    Typeface typeface = CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR);
			    tp.setTypeface(typeface);
		    	tp.setColor(mActivity.getResources().getColor(R.color.white));
		    	tp.setTextSize(mActivity.getResources().getDimension(R.dimen.text_size_actionbar_title));
			}
		    @Override public void updateMeasureState(TextPaint paint) 
		    {
			    Typeface typeface = CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR);
			    paint.setTypeface(typeface);
			    paint.setColor(mActivity.getResources().getColor(R.color.white));
			    paint.setTextSize(mActivity.getResources().getDimension(R.dimen.text_size_actionbar_title));
		    }
	    }, 0, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        mActivity.getSupportActionBar().setTitle(spString);
    }

    /**
     * Returns true only for the home and delete-all items. Any other item returns false so the
     * activity's default processing can run.
     */
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = false;

        switch(item.getItemId()) 
        {
            case android.R.id.home:
                // The home icon behaves as the back key, which the activity passes straight to its
                // default back handling.
                mActivity.onBackPressed();
                handled = true;
            break;
            
            case R.id.menu_item_delete_all:
                // Nothing is deleted here; deletion runs only when the dialog's Yes button is
                // pressed.
                showDeleteAllDialog();
                handled = true;
            break;
            
            default:
            break;
        }
        
        return handled;
    }
}
