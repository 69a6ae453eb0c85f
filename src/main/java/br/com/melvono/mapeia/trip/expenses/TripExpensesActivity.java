/*
 * Screen showing one trip in two swipeable pages, a route map and the expense list, both built
 * from the trip row id read from the launching intent. Menu handling, the action bar title and
 * database access are delegated to TripExpensesActivityController, whose database is opened in
 * onCreate and closed in onDestroy. When the trip is edited on another screen, onActivityResult
 * marks the pages for reload and onResume rebuilds them. Changing page invalidates the options
 * menu, so the add-expense item appears only on the expenses page.
 */
package br.com.melvono.mapeia.trip.expenses;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.settings.SettingsManager;
import br.com.melvono.mapeia.trip.maps.TripMapFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.viewpagerindicator.TitlePageIndicator;

public class TripExpensesActivity extends SherlockFragmentActivity {
    private TripExpensesActivityController mController;

    /*
     * Constants to exchange data
     */
    public static final String EXTRA_TRIP_ROW_ID = "rowId";
    public static final String EXTRA_FROM_LAST_TRIPS = "fromNewTrip";

    /**
     * Read by the controller and by the page adapter. It is set once in onCreate.
     */
    protected long tripRowId;
    /**
     * Set when the trip edit screen returns and consumed by the next onResume.
     */
    private boolean reload = false;

    /*
     * View Pager members
     */
    protected ViewPager mPager;
    protected FragmentStatePagerAdapter mPagerAdapter;
    TitlePageIndicator titleIndicator;

    /*
     * StartApp attributes
     */
    private Banner adBanner;
    private StartAppAd startAppAd = new StartAppAd(this);
    private boolean mIsPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_expenses_activity);

        /*
         * Getting important attributes
		 */
        tripRowId = getIntent().getExtras().getLong(EXTRA_TRIP_ROW_ID);

        this.mController = new TripExpensesActivityController(this);

        // Opened before the controller touches the database, and closed again in onDestroy.
        mController.createDBHelper();

        /*
         * Setting the action bar title
		 */
        getSupportActionBar().setIcon(R.drawable.ic_mapeia);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mController.setActionBarTitle();

        /*
		 * ViewPager creation
		 */
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager(),
                getResources().getStringArray(
                        R.array.trip_expenses_activity_pages_title));
        mPager.setAdapter(mPagerAdapter);
        // Bind the title indicator to the adapter
        titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
        // The indicator starts on the route page, index 0.
        titleIndicator.setViewPager(mPager, 0);
        titleIndicator.setOnPageChangeListener(mPageChangeListener);

        /*
         * StartApp ads setup
		 */
        adBanner = (Banner) findViewById(R.id.startAppBanner);
        // check if is Premium
        mIsPremium = SettingsManager.isPremium(getApplicationContext());
        // Premium users see no banner. Everyone else has it shown.
        if (mIsPremium) {
            adBanner.hideBanner();
        } else {
            adBanner.showBanner();
        }
    }

    @Override
    protected void onDestroy() {
        mController.releaseDBHelper();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startAppAd.onResume();

        // onActivityResult runs before onResume, so a returned edit is picked up here. Because
        // getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the adapter recreate
        // both pages with fresh data.
        if (reload) {
            mPagerAdapter.notifyDataSetChanged();
            reload = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        startAppAd.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_trip_map, menu);

        // hide "add expense" option as default
        menu.findItem(R.id.menu_item_add_expense).setVisible(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mController.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mController.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload the pages after the trip was edited
        if (requestCode == 5) {
            // 5 is the request code the controller uses to start the trip edit screen. The result
            // code is ignored, so even a cancelled edit reloads the pages.
            reload = true;
        }
    }

    public class CustomFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Page titles come from a string array resource, and their count sets the number of pages.
         */
        private String[] TITLES;
        public static final int ROUTE_PAGE = 0;
        public static final int EXPENSES_PAGE = 1;

        public CustomFragmentAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            TITLES = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case ROUTE_PAGE:
                    // Both pages receive the trip row id, so each loads its own data for the same
                    // trip.
                    fragment = TripMapFragment
                            .newInstance(TripExpensesActivity.this.tripRowId);
                    break;

                case EXPENSES_PAGE:
                    fragment = TripExpensesFragment
                            .newInstance(TripExpensesActivity.this.tripRowId);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased. The modulo keeps the index in range; for example, with two
            // titles, position 1 stays 1.
            return TITLES[position % TITLES.length].toUpperCase();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the adapter to rebuild all its fragments on
            // notifyDataSetChanged instead of keeping the old ones.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    /**
     * Only page selection is acted on. Invalidating the menu makes the controller's
     * onPrepareOptionsMenu run again and show the add-expense item on the expenses page alone.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pageSelected) {
            // when some page is selected
            supportInvalidateOptionsMenu();
        }
    };

}
