/*
 * Stand-in for the Baidu map SDK's GeoCoder, whose service can't be had here. It geocodes for
 * real on a small gazetteer (gazetteer.txt beside this file: province|city|district|lat|lng|street,
 * an empty street for a district's centre). An address that names a street or a district of the
 * city gets its point; reverse geocoding names the nearest place. Results reach the listener on
 * the main thread, and none after destroy().
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private static List<String[]> places;
	private OnGetGeoCoderResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		String[] found = null;
		String address = option.address == null ? "" : option.address;
		for (String[] place : places()) {
			if (!place[1].equals(option.city)) {
				continue;
			}
			// a street is more exact than its district's centre
			if (!place[5].isEmpty() && address.contains(place[5])) {
				found = place;
				break;
			}
			if (place[5].isEmpty() && address.contains(place[2]) && found == null) {
				found = place;
			}
		}
		if (found == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = new LatLng(Double.parseDouble(found[3]), Double.parseDouble(found[4]));
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		String[] nearest = null;
		double best = 0.05 * 0.05;
		for (String[] place : places()) {
			double dLat = Double.parseDouble(place[3]) - option.location.latitude;
			double dLng = Double.parseDouble(place[4]) - option.location.longitude;
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = place;
			}
		}
		if (nearest == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.detail = new ReverseGeoCodeResult.AddressComponent();
			result.detail.province = nearest[0];
			result.detail.city = nearest[1];
			result.detail.district = nearest[2];
			result.detail.street = nearest[5];
			result.detail.streetNumber = "";
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static synchronized List<String[]> places() {
		if (places == null) {
			places = new ArrayList<String[]>();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					GeoCoder.class.getResourceAsStream("gazetteer.txt"), "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.trim().isEmpty()) {
						places.add(line.split("\\|", -1));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return places;
	}
}
