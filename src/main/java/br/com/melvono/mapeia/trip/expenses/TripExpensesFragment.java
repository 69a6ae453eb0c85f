/*
 * Shows a trip's expenses and hands all logic to a TripExpensesFragmentController. onCreateView
 * builds the controller, restores its edited row id, opens the database and finds the views before
 * calling loadTripInfo, because that call reads both the views and the database. The fragment
 * listens to the add-expense dialog and to the adapter, and forwards each callback to the
 * controller. onDestroyView closes the database and removes the dialog registration.
 */
package br.com.melvono.mapeia.trip.expenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.melvono.mapeia.R;

/**
 * Fragment to display the trip expenses.
 * 
 */
public class TripExpensesFragment extends Fragment implements AddExpenseDialogFragment.AddExpenseListener,
		TripExpensesAdapter.TripExpenseManagementListener {
	
	/**
	 * Bundle key for the trip's row id, read back in the controller's loadTripInfo.
	 */
	public static final String ARG_TRIP_ID = "tripId";
	
	/**
	 * Saved-state key for the controller's expenseId.
	 */
	private static final String STATE_EXPENSE_ID = "expenseId";
	
	private TripExpensesFragmentController mController;
	
	/**
	 * These views are filled in onCreateView and written to directly by the controller.
	 */
	protected TextView numberPeopleView;
	
	protected TextView totalPriceView;
	
	protected TextView totalPerPersonView;
	
	protected ListView expensesListView;
	
	public TripExpensesFragment() {

	}	
	
	/**
     * Returns a new instance of this fragment for the given tripId.
     * 
     * @param tripId
     * @return fragment to the trip following the tripId
     */
    public static TripExpensesFragment newInstance(long tripId) {
        // The trip id goes in the arguments Bundle, so it is still present when the framework
        // recreates the fragment through the empty constructor.
        TripExpensesFragment f = new TripExpensesFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_TRIP_ID, tripId);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.expenses_fragment, container, false);
		
		// A new controller is built each time the view is created, and the saved expenseId is put
		// back before any edit callback can use it.
		this.mController = new TripExpensesFragmentController(this);
		if (savedInstanceState != null) {
			this.mController.expenseId = savedInstanceState.getLong(STATE_EXPENSE_ID);
		}
		// The database must be open and the views found before loadTripInfo queries and writes
		// them.
		this.mController.createDBHelper();
		this.numberPeopleView = (TextView) view.findViewById(R.id.number_people_label);
		this.totalPriceView = (TextView) view.findViewById(R.id.totalPrice);
		this.totalPerPersonView = (TextView) view.findViewById(R.id.totalPerPerson);
		this.expensesListView = (ListView) view.findViewById(R.id.expenses_fragment_list_expenses);
		
		mController.loadTripInfo();
		// Registered through a static method of the dialog class, and undone in onDestroyView.
		AddExpenseDialogFragment.registerListener(this);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_EXPENSE_ID, mController.expenseId);
	}
	
	@Override
	public void onDestroyView() {
		// Closes the database opened in onCreateView and drops the dialog registration along with
		// the view.
		mController.releaseDBHelper();
		AddExpenseDialogFragment.unregisterListener();
		super.onDestroyView();
	}

	@Override
	public void onExpenseAdded(String name, double value) {
		// This and the callbacks below pass straight through to the controller.
		mController.onExpenseAdded(name, value);
	}

	@Override
	public void onEditExpense(long rowId) {
		mController.onEditExpense(rowId);
	}

	@Override
	public void onDeleteExpense(long rowId) {
		mController.onDeleteExpense(rowId);
	}
	
	@Override
	public void onExpenseEdited(String name, double value) {
		mController.onExpenseEdited(name, value);
	}
}
