/*
 * Shows the list of saved trips and hands nearly all list, database and menu work to
 * LastTripsController. onCreate sets up the action bar, opens the database through the controller,
 * and looks up the list and empty views. The controller reads those views directly as protected
 * fields. onResume calls initViews, so the list is queried again each time the screen returns to
 * the foreground. onDestroy closes the database that onCreate opened. The ad banner is shown or
 * hidden once, from the stored premium flag.
 */
package br.com.melvono.mapeia.lastTrips;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.settings.SettingsManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

public class LastTripsActivity extends SherlockActivity
{
    protected ListView tripsList;
	protected TextView emptyView;
	
	private LastTripsController mController;
	private Banner adBanner;
	private StartAppAd startAppAd = new StartAppAd(this);
	private boolean mIsPremium = false;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.last_trips);
		
		getSupportActionBar().setIcon(R.drawable.ic_mapeia);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		// The database must be open before onResume, because initViews queries it straight away.
		mController = new LastTripsController(this);
		mController.createDBHelper();
        
        // These must be assigned before onResume, since loadTrips attaches the adapter and the
        // empty view to them.
        tripsList = (ListView) findViewById(R.id.last_trips_list);
        emptyView = (TextView) findViewById(R.id.empty_last_trips);
        
        adBanner = (Banner) findViewById(R.id.startAppBanner);
        // Read only at creation, so a premium change takes effect on the banner only when the
        // activity is created again.
        mIsPremium = SettingsManager.isPremium(getApplicationContext());
        if(mIsPremium)
        	adBanner.hideBanner();
        else
        	adBanner.showBanner();
	}

	@Override
    protected void onResume() 
	{
		super.onResume();
		
		mController.initViews();
    	startAppAd.onResume();
    }
	
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	startAppAd.onPause();
    }
	
    @Override
    protected void onDestroy() 
    {
    	// Closed before super.onDestroy; this pairs with createDBHelper in onCreate.
    	mController.releaseDBHelper();
	    super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Returns false for any item the controller does not handle, leaving it to the default
        // processing.
        return mController.onOptionsItemSelected(item);
    }
}
