/*
 * Binds each TripExpense to a row of item_trip_expenses, showing its name, its value and that
 * value split across the trip's people. Inflated rows are reused through a ViewHolder kept in the
 * row's tag. On API 11 and up, each row's edit button opens a popup menu whose edit and delete
 * choices pass the expense's row id to the TripExpenseManagementListener; below that level the
 * button is hidden. getCount, getItem and getView all read mList, so setList can swap the data and
 * redraw.
 */
package br.com.melvono.mapeia.trip.expenses;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.custom.CustomTextView;
import br.com.melvono.mapeia.trip.data.Trip;
import br.com.melvono.mapeia.trip.data.TripExpense;
import br.com.melvono.mapeia.util.CurrencyFormatter;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Adapter to the expenses list.
 * 
 */
public class TripExpensesAdapter extends ArrayAdapter<TripExpense> {
	
	/**
	 * An Activity is used for the inflater service, the popup menus and the string lookups.
	 */
	private Activity mContext;
	
	/**
	 * Trip whose number of people divides each expense in setItem.
	 */
	private Trip mTrip;
	
	/**
	 * Backing list for getCount, getItem and getView; setList replaces it.
	 */
	private ArrayList<TripExpense> mList;
	
	/**
	 * The trip expense management listener
	 */
	private TripExpenseManagementListener mListener;
	
	/**
	 * Adapter to the expenses list.
	 * @param context
	 * @param trip
	 * @param list
	 * @param listener
	 */
	public TripExpensesAdapter(Activity context, Trip trip, ArrayList<TripExpense> list, TripExpenseManagementListener listener) {
		// ArrayAdapter also receives this list, but the overrides below read mList, so after
		// setList the superclass still holds the old reference while rows show the new list.
		super(context, R.layout.item_trip_expenses, list);
		this.mContext = context;
		this.mTrip = trip;
		this.mList = list;
		this.mListener = listener;
	}
	
	/**
	 * Change the adapter list
	 * @param list
	 */
	public void setList(ArrayList<TripExpense> list) {
		// Only the reference changes; notifyDataSetChanged then makes the ListView rebuild its
		// rows from the new list.
		this.mList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public TripExpense getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Final so the anonymous listeners below can capture the expense for this position.
		final TripExpense item = mList.get(position);
		ViewHolder holder;

		// A new row is inflated once and its child views are cached in a ViewHolder tag; a
		// recycled row reuses that tag and skips findViewById.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_trip_expenses, parent, false);
			
			holder = new ViewHolder();
			holder.cardNameView = (CustomTextView) row.findViewById(R.id.card_name);
			holder.totalView = (CustomTextView) row.findViewById(R.id.total);
			holder.totalPerPersonView = (CustomTextView) row.findViewById(R.id.total_per_person);
			holder.editButton = (ImageView) row.findViewById(R.id.edit_expense);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// PopupMenu needs API 11, hence this check and the @TargetApi on onClick; older devices
		// get no edit button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			holder.editButton.setVisibility(View.VISIBLE);
			
			// The first row keeps its button visible but disabled and dimmed to half alpha, so it
			// cannot open the menu.
			if (position == 0) {
				holder.editButton.setEnabled(false);
				ViewHelper.setAlpha(holder.editButton, .5f);
			} else {
				// Recycled rows may still carry the disabled state of the first row
				holder.editButton.setEnabled(true);
				ViewHelper.setAlpha(holder.editButton, 1f);
			}
			
			// Set on every bind, replacing a recycled row's listener so the menu always acts on
			// the expense currently shown.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@TargetApi(11)
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(mContext, v);
					popupMenu.getMenuInflater().inflate(R.menu.menu_list_edit, popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							// Returns true for edit and delete and false for any other id. Both
							// cases only notify the listener with the row id; reloading the list
							// is left to that listener.
							boolean result = true;
							switch (menuItem.getItemId()) {
								case R.id.menu_item_edit:
									if (mListener != null) {
										mListener.onEditExpense(item.getRowId());
									}
									break;
								case R.id.menu_item_delete:
									if (mListener != null) {
										mListener.onDeleteExpense(item.getRowId());
									}
									break;
								default:
									result = false;
									break;
							}
							return result;
						}
					});
					popupMenu.show();
				}
			});
		} else {
			holder.editButton.setVisibility(View.GONE);
		}
		
		setItem(holder, item);
		
		return row;
	}
	
	private void setItem(ViewHolder holder, TripExpense item) {
		holder.cardNameView.setText(item.getName());
		holder.totalView.setText(CurrencyFormatter.formatCurrencyValue(mContext, item.getValue()));
		holder.totalPerPersonView.setVisibility(View.VISIBLE);
		// Double division, e.g. a value of 90.0 over 3 people gives 30.0.
		double totalPerPerson = (item.getValue() / mTrip.getNumberPeople());
		holder.totalPerPersonView.setText(mContext.getString(R.string.trip_map_activity_total_per_person) + 
				" " + CurrencyFormatter.formatCurrencyValue(mContext, totalPerPerson));
	}
	
	/**
	 * Child views of one row, cached with setTag.
	 */
	private static class ViewHolder {
		CustomTextView cardNameView;
		CustomTextView totalView;
		CustomTextView totalPerPersonView;
		ImageView editButton;
	}
	
	/**
	 * Implemented by TripExpensesFragment to act on the row id chosen in the popup menu.
	 */
	public interface TripExpenseManagementListener {
		
		public void onEditExpense(long rowId);

		public void onDeleteExpense(long rowId);
	}

}
