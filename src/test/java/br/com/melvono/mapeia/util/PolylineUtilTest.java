package br.com.melvono.mapeia.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PolylineUtilTest {

	@Test
	public void decodesEveryStepInOrderAndEncodesBack() throws Exception {
		JSONArray steps = new JSONArray()
				.put(new JSONObject().put("polyline", new JSONObject().put("points", "_p~iF~ps|U_ulLnnqC")))
				.put(new JSONObject().put("polyline", new JSONObject().put("points", "_t~fGfzxbW")));

		List<LatLng> points = PolylineUtil.decodeSteps(steps);

		double[][] expected = { { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 } };
		assertEquals(expected.length, points.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
			assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
		}
		assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", PolylineUtil.encode(points));
	}
}
