/*
 * Keeps a process-wide map from string keys to Typeface objects, shared by all callers and locked
 * on each read and write.
 */
package br.com.melvono.mapeia.custom;

import android.graphics.Typeface;

import java.util.Hashtable;

public class CustomTypeface 
{
    private static Hashtable<String, Typeface> mapStyles = new Hashtable<String, Typeface>();
    
    private CustomTypeface() 
    {
        
    }       
    
    public static Typeface getTypeface(String key) 
	{
		synchronized (mapStyles) 
		{
			Typeface typeface = null;
			if (key != null)
				typeface = mapStyles.get(key);
			return typeface;
		}
	}
    
    public static void putTypeface(String key, Typeface typeface) 
	{
		synchronized (mapStyles) {
		    // A null key or typeface is ignored, so a later lookup of that key returns null.
		    if (key != null && typeface != null)
		        mapStyles.put(key, typeface);
		    
		}
	}
}
