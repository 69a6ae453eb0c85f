package br.com.melvono.mapeia.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Reads and writes routes in the encoded polyline format: coordinates times 1e5, each as the
 * difference from the point before, sign in the lowest bit, in 5-bit chunks plus 63.
 */
public class PolylineUtil {

	/**
	 * Every point of every step's polyline.points, in order.
	 */
	public static List<LatLng> decodeSteps(JSONArray steps) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < steps.length(); i++) {
			decode(steps.optJSONObject(i).optJSONObject("polyline").optString("points"), points);
		}
		return points;
	}

	private static void decode(String encoded, List<LatLng> points) {
		int index = 0;
		int[] value = new int[2];
		while (index < encoded.length()) {
			for (int k = 0; k < 2; k++) {
				int shift = 0;
				int result = 0;
				int b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[k] += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			points.add(new LatLng(value[0] / 1e5, value[1] / 1e5));
		}
	}

	public static String encode(List<LatLng> points) {
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (LatLng point : points) {
			long lat = Math.round(point.latitude * 1e5);
			long lng = Math.round(point.longitude * 1e5);
			for (long delta : new long[] { lat - lastLat, lng - lastLng }) {
				long value = delta < 0 ? ~(delta << 1) : (delta << 1);
				while (value >= 0x20) {
					encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
					value >>= 5;
				}
				encoded.append((char) (value + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return encoded.toString();
	}
}
