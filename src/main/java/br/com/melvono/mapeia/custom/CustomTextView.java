package br.com.melvono.mapeia.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.melvono.mapeia.application.TripPlanningApplication;

/**
 * TextView drawn with the app's Roboto, as loaded into CustomTypeface by TripPlanningApplication.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CustomTypeface.getTypeface(TripPlanningApplication.ROBOTO_REGULAR));
	}
}
