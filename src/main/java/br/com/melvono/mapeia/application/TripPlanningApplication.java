/*
 * Loads four Roboto font files from assets once, when the process starts, and registers each in
 * CustomTypeface under a short key. Screens then fetch a typeface by key instead of reloading the
 * asset. The key constants are what callers pass to CustomTypeface.getTypeface.
 */
package br.com.melvono.mapeia.application;

import android.app.Application;
import android.graphics.Typeface;

import br.com.melvono.mapeia.custom.CustomTypeface;

public class TripPlanningApplication extends Application {

    public static final String ROBOTO_REGULAR 				= "regular";
    public static final String ROBOTO_LIGHT 				= "light";
    public static final String ROBOTO_THIN 					= "thin";
    public static final String ROBOTO_BOLD 					= "bold";
    
    public static final String ROBOTO_REGULAR_RESOURCE		= "fonts/Roboto-Regular.ttf";
    public static final String ROBOTO_LIGHT_RESOURCE 		= "fonts/Roboto-Light.ttf";
    public static final String ROBOTO_THIN_RESOURCE			= "fonts/Roboto-Thin.ttf";
    public static final String ROBOTO_BOLD_RESOURCE			= "fonts/Roboto-Bold.ttf";

    @Override
    public void onCreate() {
        super.onCreate();

        initializeTypefaces();
    }

    /**
     * Called from the Application's onCreate, which runs before any activity, so the keys are
     * registered before a screen looks them up.
     */
    private void initializeTypefaces() {
        CustomTypeface.putTypeface(ROBOTO_REGULAR, Typeface.createFromAsset(getAssets(), ROBOTO_REGULAR_RESOURCE));
        CustomTypeface.putTypeface(ROBOTO_LIGHT, Typeface.createFromAsset(getAssets(), ROBOTO_LIGHT_RESOURCE));
        CustomTypeface.putTypeface(ROBOTO_THIN, Typeface.createFromAsset(getAssets(), ROBOTO_THIN_RESOURCE));
        CustomTypeface.putTypeface(ROBOTO_BOLD, Typeface.createFromAsset(getAssets(), ROBOTO_BOLD_RESOURCE));
    }
}
