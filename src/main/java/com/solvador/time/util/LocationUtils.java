/*
 * Turns a stored location into a readable address through the platform Geocoder. It also checks
 * whether a named location provider appears in the secure settings list of allowed providers.
 */
package com.solvador.time.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvador.time.entities.TimeLocation;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

	public static String getAddressFromLocation(TimeLocation loc, Context context){
		Geocoder geocoder;
	    String bestMatch = null;
	    Address bestMatchAddress = null;

	    geocoder = new Geocoder(context, Locale.getDefault());

	    try {
	      List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

	      if (list.size() > 0) {
	        bestMatchAddress = list.get(0);
	        bestMatch = bestMatchAddress.getAddressLine(0) + (bestMatchAddress.getMaxAddressLineIndex() > 0 ? "\n" + bestMatchAddress.getAddressLine(1) : "");

	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

	    if (bestMatch == null || bestMatch.length() == 0) {
	      bestMatch = null;
	    }

	    return bestMatch;
	}

	/**
	 * Splits the comma-separated allowed-providers setting and looks for an exact, case-sensitive
	 * match. A null or empty setting gives false.
	 */
	public static boolean isProviderEnabled(String provider, Context context) {
		boolean enabled = false;
		String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!TextUtils.isEmpty(providers)) {
			String[] sProviders = TextUtils.split(providers, ",");
			for (String p : sProviders) {
				if (provider.equals(p)) {
					enabled = true;
					break;
				}
			}
		}
		return enabled;
	}
	
}
