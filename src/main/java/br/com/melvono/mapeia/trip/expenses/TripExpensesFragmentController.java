/*
 * Holds the expenses screen's logic. It loads the trip, writes the total and per-person total into
 * the fragment's views, and keeps the list adapter in step with the database after each add, edit
 * or delete. createDBHelper must run before loadTripInfo, and releaseDBHelper closes the database.
 * Editing takes two steps: onEditExpense stores the row id and opens the dialog, and
 * onExpenseEdited later writes the dialog's values to that stored row.
 */
package br.com.melvono.mapeia.trip.expenses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripDB;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.util.CurrencyFormatter;

/**
 * Controller for the Fragment to display the trip expenses.
 * 
 */
public class TripExpensesFragmentController {
	
	/**
	 * The trip database
	 */
	private TripDB mTripDb;
	
	/**
     * The fragment.
     */
    private TripExpensesFragment mFragment;
    
    /**
     * The trip information
     */
    private Trip mTrip;
         
    /**
     * The expenses adapter
     */
    private TripExpensesAdapter mAdapter;
    
    /**
     * Row id of the expense being edited. onEditExpense sets it and onExpenseEdited reads it, and
     * it stays 0 until the first edit. The fragment keeps it in its saved state, so an edit dialog
     * that outlives a rotation still saves to the same row.
     */
    long expenseId = 0;
    
    /**
     * Only stores the fragment; createDBHelper must be called before any method that uses mTripDb.
     */
    public TripExpensesFragmentController(TripExpensesFragment fragment) {
    	this.mFragment = fragment;
    }
    
    public void createDBHelper() {
    	// Needs the fragment attached to an activity to get the context.
    	mTripDb = new TripDB(mFragment.getActivity());
    	mTripDb.open();
    }
    
    public void releaseDBHelper() {
		mTripDb.close();
	}
    
	public void loadTripInfo() {
    	// Reads the trip's id from the fragment arguments
    	long tripId = mFragment.getArguments().getLong(TripExpensesFragment.ARG_TRIP_ID);
    	
    	// Every later method uses mTrip for totals, the adapter and new expenses, so loadTripInfo
    	// must run first.
    	mTrip = Trip.getTripByRowId(mTripDb, tripId);
    	
    	// Appends the count to the label's current text, so a second call would append it again.
    	mFragment.numberPeopleView.setText(mFragment.numberPeopleView.getText() + " " + mTrip.getNumberPeople());
    	loadExpensesInfo();
    	
    	mFragment.expensesListView.setOnItemLongClickListener(mExpensesListLongClick);
    }
	
	/**
	 * A long click on any row after the first asks to confirm deletion. It returns true in every
	 * case, position 0 included, which consumes the event.
	 */
	AdapterView.OnItemLongClickListener mExpensesListLongClick = new AdapterView.OnItemLongClickListener() {
	    @Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    	if (position > 0) {
	    		TripExpense expense = mAdapter.getItem(position);
	    		showDialogDeleteExpense(expense.getRowId());
			}
	    	
			return true;
		}
    };
	
	/**
	 * The parameter shadows the expenseId field; only the parameter's row is deleted, and the edit
	 * state is left alone.
	 */
	public void showDialogDeleteExpense(final long expenseId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
        builder.setMessage(mFragment.getString(R.string.dialog_delete_expense));
        // Not cancelable, so the dialog closes only through yes or no.
        builder.setCancelable(false);
        builder.setPositiveButton(mFragment.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Yes takes the same path as the popup menu's delete, which also reloads
						// the totals and the list.
						onDeleteExpense(expenseId);
						dialog.dismiss();
					}
        });
        builder.setNegativeButton(mFragment.getString(R.string.no),
                new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int id) {
                		dialog.cancel();
	                }
	        });
        
        AlertDialog alert = builder.create();
        alert.show();
	}
    
	/**
	 * Load the trip's expenses to the fragment's information
	 */
	public void loadExpensesInfo() {
		// The data layer sums the trip's expenses; the per-person figure below divides that sum by
		// the number of people, e.g. 150.0 over 2 gives 75.0.
		double total = TripExpense.getTotalExpensesByTrip(mTripDb, mTrip.getRowId());
    	
    	// Set the total price
    	mFragment.totalPriceView.setText(mFragment.getString(R.string.trip_expenses_fragment_total) 
    			+ " " + CurrencyFormatter.formatCurrencyValue(mFragment.getActivity(), total));
    	
    	mFragment.totalPerPersonView.setText(mFragment.getString(R.string.trip_expenses_fragment_total_per_person) + 
    			" " + CurrencyFormatter.formatCurrencyValue(mFragment.getActivity(), (total / mTrip.getNumberPeople())));
    	
    	// The first call creates the adapter and attaches it to the ListView; later calls keep
    	// that adapter and only swap its list.
    	if (mAdapter == null) {
    		this.mAdapter = new TripExpensesAdapter(mFragment.getActivity(), mTrip, TripExpense.getAllTripExpensesByTrip(mTripDb, mTrip.getRowId()), mFragment);
    		mFragment.expensesListView.setAdapter(mAdapter);
    	} else {
    		mAdapter.setList(TripExpense.getAllTripExpensesByTrip(mTripDb, mTrip.getRowId()));
    	}
	}

	/**
	 * The new expense is tied to the current trip, saved, and then the totals and list are
	 * reloaded.
	 */
	public void onExpenseAdded(String name, double value) {
		TripExpense expense = new TripExpense();
		expense.setTripRowId(mTrip.getRowId());
		expense.setName(name);
		expense.setValue(value);
		expense.save(mTripDb);
		loadExpensesInfo();
	}

	public void onDeleteExpense(long rowId) {
		TripExpense.deleteById(mTripDb, rowId);
		loadExpensesInfo();
	}

	public void onEditExpense(long rowId) {
		this.expenseId = rowId;
		showEditExpenseDialog();
	}
	
	public void onExpenseEdited(String name, double value) {
		// Reads the stored expenseId rather than a parameter, so onEditExpense or the restored
		// state must have set it.
		TripExpense expense = TripExpense.getTripExpenseByRowId(mTripDb, expenseId);
		expense.setName(name);
		expense.setValue(value);
		expense.update(mTripDb);
		loadExpensesInfo();
	}

	private void showEditExpenseDialog() {
	    // Any fragment already tagged "dialog" is removed in the same transaction, so at most one
	    // is shown; addToBackStack lets back pop the transaction.
	    FragmentTransaction ft = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
	    Fragment prev = mFragment.getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    
	    // The dialog is prefilled with the stored expense's name and value.
	    TripExpense expense = TripExpense.getTripExpenseByRowId(mTripDb, expenseId);
	 
	    // Create and show the dialog.
	    AddExpenseDialogFragment.newInstance(expense.getName(), expense.getValue()).show(ft, "dialog");
	}
}
