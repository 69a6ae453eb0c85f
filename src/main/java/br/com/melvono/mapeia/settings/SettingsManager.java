package br.com.melvono.mapeia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsManager 
{
	/**
	 * Stored in the app's default shared preferences.
	 */
	private static final String IS_PREMIUM = "isPremium";
	
    /**
     * Save as preference if the application is premium version
     * @param context
     * @param isPrem
     */
    public static void saveIsPremium(Context context, boolean isPrem)
    {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(IS_PREMIUM, isPrem);
        // commit writes synchronously, so isPremium reads the new value as soon as this returns.
        editor.commit();
    }
    
    /**
     * Get preference if the user has acquired the premium version
     * @param context
     * @return
     */
    public static boolean isPremium(Context context)
    {
    	// False until saveIsPremium has stored a value.
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_PREMIUM, false);
    }
}
