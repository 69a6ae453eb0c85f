/*
 * Supplies the contents of marker popups from a single view inflated once and refilled for each
 * marker. getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents
 * for the inner view. That view shows the marker's name and, for toll pins, their price.
 */
package br.com.melvono.mapeia.trip.maps.pin;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.melvono.mapeia.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class PlacePinInfoAdapter implements GoogleMap.InfoWindowAdapter {
	
    private final View mView;

    public PlacePinInfoAdapter(Activity activity) {
        mView = activity.getLayoutInflater().inflate(R.layout.pin_toll_information, null);
    }

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		String tollName = "";
		String price = "";
		
		// Toll markers carry their price after a '#' in the title
		if (marker.getTitle().contains("#")) {
			// The price follows the last '#', e.g. "Toll A#$ 5.00" gives name "Toll A" and
			// price "$ 5.00".
			int split = marker.getTitle().lastIndexOf("#");
			// A name that itself contains '#' keeps everything before the last one, e.g. "A#B#$
			// 1.00" gives "A#B".
			tollName = marker.getTitle().substring(0, split);
			price = marker.getTitle().substring(split + 1);
		} else {
			tollName = marker.getTitle();
		}
		
		final TextView titleUi = ((TextView) mView.findViewById(R.id.place_name_text));
		final TextView priceUi = ((TextView) mView.findViewById(R.id.toll_value_text));
		
		titleUi.setText(tollName);
		
		// The from and to pins carry no '#', so their price line is hidden.
		if (!price.equals("")) {
			priceUi.setText(price);
			priceUi.setVisibility(View.VISIBLE);
		} else {
			priceUi.setVisibility(View.GONE);
		}

		return mView;
	}
}
