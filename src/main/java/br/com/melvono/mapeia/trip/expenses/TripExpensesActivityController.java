/*
 * Holds the behaviour behind TripExpensesActivity: it owns the TripDB for the screen, styles the
 * action bar title and answers the options menu. createDBHelper must run before any database use,
 * and releaseDBHelper closes the database. Menu items lead to going back, editing the trip through
 * TripActivity with request code 5, a confirmation dialog that deletes the trip, its expenses and
 * its route and then finishes the screen, or the add-expense dialog. It reads the activity's
 * tripRowId and mPager directly, so the activity must set both before menu callbacks arrive.
 */
package br.com.melvono.mapeia.trip.expenses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.application.TripPlanningApplication;
import br.com.melvono.mapeia.custom.CustomTypeface;
import br.com.melvono.mapeia.trip.TripActivity;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.trip.data.TripMapRoute;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class TripExpensesActivityController {

    private TripExpensesActivity mActivity;
    /**
     * Null until createDBHelper runs. The delete operations pass it on to the data classes.
     */
    private TripDB mTripDb;

    public TripExpensesActivityController(TripExpensesActivity activity) {
        mActivity = activity;
    }

    /**
     * Create the database helper to operate the tables
     */
    public void createDBHelper() {
        mTripDb = new TripDB(mActivity);
        mTripDb.open();
    }

    /**
     * Release the database helper
     */
    public void releaseDBHelper() {
        mTripDb.close();
    }

    /**
     * Setting the action bar title with the custom typeface
     */
    public void setActionBarTitle() {
        SpannableString spString = new SpannableString(
                mActivity.getString(R.string.trip_data));
        // The span covers the whole title and applies the same typeface, white colour and size in
        // both measure and draw, so the measured width matches what is drawn.
        spString.setSpan(new MetricAffectingSpan() {

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
                tp.setColor(mActivity.getResources().getColor(R.color.white));
                tp.setTextSize(mActivity.getResources().getDimension(
                        R.dimen.text_size_actionbar_title));
            }

            @Override
            public void updateMeasureState(TextPaint tp) {
                tp.setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
                tp.setColor(mActivity.getResources().getColor(R.color.white));
                tp.setTextSize(mActivity.getResources().getDimension(
                        R.dimen.text_size_actionbar_title));
            }
        }, 0, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        mActivity.getSupportActionBar().setTitle(spString);
    }

    /**
     * Edit a trip
     */
    public void editTrip() {
        Intent intent = new Intent(mActivity, TripActivity.class);
        intent.putExtra(TripActivity.EXTRA_EDIT_TRIP, true);
        intent.putExtra(TripActivity.EXTRA_TRIP_ROW_ID, mActivity.tripRowId);
        // Request code 5 is what TripExpensesActivity checks in onActivityResult to reload its
        // pages.
        mActivity.startActivityForResult(intent, 5);
    }

    /**
     * Create a dialog asking for confirmation to delete a trip
     */
    public void showDialogDeleteTrip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(mActivity.getString(R.string.dialog_delete_trip_title));
        builder.setMessage(mActivity
                .getString(R.string.dialog_delete_trip_message));
        // Not cancelable, so back or an outside touch cannot dismiss it. Only yes or no closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(mActivity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        deleteTrip();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mActivity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Delete a trip and all its objects in cascade
     */
    private void deleteTrip() {
        // delete trip
        Trip.deleteTrip(mTripDb, mActivity.tripRowId);

        // delete all expenses related to this trip
        TripExpense.deleteByTripId(mTripDb, mActivity.tripRowId);

        // delete the trip map route
        TripMapRoute.deleteByTripId(mTripDb, mActivity.tripRowId);

        // Finishing returns to the previous screen, since the trip it showed no longer exists.
        mActivity.finish();
    }

    /**
     * Apply action according the selected menu item
     * @param item
     * @return true if the item was handled
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not matched below return false, signalling that the item was not handled here.
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves like the back button.
                mActivity.onBackPressed();
                break;

            case R.id.menu_item_edit:
                editTrip();
                break;

            case R.id.menu_item_delete:
                showDialogDeleteTrip();
                break;

            case R.id.menu_item_add_expense:
                showAddExpenseDialog();
                break;

            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.
     *
     * @return Return true for the menu to be displayed
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        // this will set to show the expenses add item option only
        int currentPage = mActivity.mPager.getCurrentItem();
        // With the pager on page 1, EXPENSES_PAGE, the item is shown; on page 0 it is hidden.
        // Returning true keeps the menu displayed.
        menu.findItem(R.id.menu_item_add_expense).setVisible(
                currentPage == TripExpensesActivity.CustomFragmentAdapter.EXPENSES_PAGE);
        return true;
    }

    /**
     * Show add expense dialog fragment
     */
    private void showAddExpenseDialog() {
        FragmentTransaction ft = mActivity.getSupportFragmentManager()
                .beginTransaction();
        // Any fragment already under the tag dialog is removed in the same transaction, so only
        // one such dialog is shown at a time.
        Fragment prev = mActivity.getSupportFragmentManager()
                .findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back button close the dialog by popping this
        // transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        AddExpenseDialogFragment addExpenseDialog = AddExpenseDialogFragment
                .newInstance();
        // show adds the fragment under the tag dialog and commits the transaction. The
        // argument-free newInstance opens the dialog in add mode.
        addExpenseDialog.show(ft, "dialog");
    }

}
