/*
 * Binds a list of Trip objects to list rows showing origin, destination and formatted date. The
 * adapter keeps the list reference it is given rather than a copy. Each row's id is the trip's
 * database row id, so list listeners receive that id rather than the position.
 */
package br.com.melvono.mapeia.lastTrips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.melvono.mapeia.R;
import br.com.melvono.mapeia.trip.data.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LastTripsAdapter extends BaseAdapter
{
    private Context mContext;
	private ArrayList<Trip> mList = new ArrayList<Trip>();

	public LastTripsAdapter(Context context, ArrayList<Trip> list) 
	{
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Trip getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Gives the database row id rather than the position as the item id.
		return mList.get(position).getRowId();
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    RelativeLayout listLayout = null;
	    // Reuses a recycled row when the list supplies one and inflates a new one otherwise. The
	    // cast requires the root of last_trips_item to be a RelativeLayout.
	    if(convertView == null) 
	    {
	        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        listLayout = (RelativeLayout)layoutInflater.inflate(R.layout.last_trips_item, parent, false);
        } 
	    else 
	    {
            listLayout = (RelativeLayout) convertView;
        }
	    
	    TextView from = (TextView)listLayout.findViewById(R.id.from);
	    TextView to = (TextView)listLayout.findViewById(R.id.to);
	    TextView date = (TextView)listLayout.findViewById(R.id.date);
		Trip trip = mList.get(position);
		// For a null trip the texts are left untouched, so a recycled row keeps whatever it showed
		// before.
		if(trip != null)
        {
            from.setText(mContext.getString(R.string.from)+" "+trip.getFrom());
            to.setText(mContext.getString(R.string.to)+" "+trip.getTo());
            long dateLong = trip.getDate();
            
            // Month names follow the default locale. format accepts the Long as epoch
            // milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy HH:mm:ss");
            String dateFormatted = sdf.format(dateLong);
            date.setText(mContext.getString(R.string.last_trips_last_update)+" "+dateFormatted);
        }	    

		return listLayout;
	}
	
	/**
	 * Swaps in a new list and notifies the attached view so it redraws from it.
	 */
	public void setAdapterList(ArrayList<Trip> list)
	{
	    mList = list;
	    this.notifyDataSetChanged();
	}
}
