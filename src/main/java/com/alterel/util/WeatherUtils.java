package com.alterel.util;

import java.util.Locale;

/** Temperature units: Fahrenheit in the countries that use it, Celsius elsewhere. */
public class WeatherUtils {

	private static final String[] FAHRENHEIT_COUNTRIES = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH"};

	public static boolean iTempF() {
		String country = Locale.getDefault().getCountry();
		for (String c : FAHRENHEIT_COUNTRIES) {
			if (c.equalsIgnoreCase(country)) {
				return true;
			}
		}
		return false;
	}

	public static int changeTemperatureCToF(int celsius) {
		return Math.round(celsius * 9f / 5f + 32f);
	}

	public static String getCurrentTempSign() {
		return iTempF() ? "°F" : "°C";
	}

	/** The temperature in the user's unit, with the unit letter when {@code withUnit}, else only "°". */
	public static String getTemperatureString(int celsius, boolean withUnit) {
		int value = iTempF() ? changeTemperatureCToF(celsius) : celsius;
		return value + (withUnit ? getCurrentTempSign() : "°");
	}
}
