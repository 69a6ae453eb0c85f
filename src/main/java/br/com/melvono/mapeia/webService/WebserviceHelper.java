/*
 * Sends blocking HTTP requests to two remote route services and returns each raw response body as
 * a UTF-8 string, or null when the call fails. Each method creates its own client and shuts down
 * that client's connection manager in a finally block, so no connection stays open after return.
 * Both endpoints can be overridden through system properties before a call. Failures are only
 * logged, so callers must check for null.
 */
package br.com.melvono.mapeia.webService;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebserviceHelper {
	
	public static String callWebserviceDirections(String origin, String destination, boolean isUnitMetric){	
		
		Log.i("Directions", Locale.getDefault().getISO3Language() + " - " + Locale.getDefault().getLanguage());
		// Any default language other than Portuguese falls back to en-US, so a pt_PT device still
		// gets pt-BR while fr_FR gets en-US.
		String language = "en-US";
		if(Locale.getDefault().getLanguage().equals("pt")){
			language = "pt-BR";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("origin", origin));
	    params.add(new BasicNameValuePair("destination", destination));
	    params.add(new BasicNameValuePair("units", (isUnitMetric ? "metric" : "imperial")));
	    params.add(new BasicNameValuePair("sensor",  "false"));
	    params.add(new BasicNameValuePair("language", language));
	    
	    // Values are form-encoded as UTF-8, so an origin of "São Paulo" becomes "S%C3%A3o+Paulo"
	    // in the query string.
	    String paramString = URLEncodedUtils.format(params, "utf-8");
	    HttpGet request = new HttpGet(System.getProperty("mapeia.directions.url", "http://maps.google.com/maps/api/directions/json") + "?" + paramString);
	    request.setHeader("charset","utf-8");
	    	
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpResponse response = null;
	    String retorno = null;
	    
	    // Catching Exception treats network, protocol and body-reading failures alike and leaves
	    // retorno null.
	    try {
	        response = httpClient.execute(request);
	        retorno = EntityUtils.toString(response.getEntity(),"UTF-8");
	    } catch (Exception e) {
	    	Log.e("Directions", "Error during call Directions", e);
		} finally {
			// The body must be read fully before this shutdown, because shutting down closes the
			// connection it streams from.
			httpClient.getConnectionManager().shutdown();
		}
	    
		return retorno;
	}
	
	public static String callCalculateTollService(String path) {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
		    HttpPost httppost = new HttpPost(System.getProperty("mapeia.tolls.url", "http://www.routeservice.example/tolls"));
		    
		    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("path", path));
	        
	        // The whole path travels as one form field in the request body, not in the URL.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    HttpResponse response = httpclient.execute(httppost);
		    HttpEntity entity = response.getEntity();
		    
		    // A failure while reading the body is logged here and still returns null, while
		    // connection failures reach the outer handlers.
		    try {
		        result = EntityUtils.toString(entity,"UTF-8");
		    } catch (Exception e) {
		    	Log.e("Directions", "Error during call tolls", e);
			}
		} catch (ClientProtocolException e) {
			Log.e("Toll", "Error during call Toll service", e);
		} catch (IOException e) {
			Log.e("Toll", "Error during call Toll service", e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	    
		return result;
	}
}
