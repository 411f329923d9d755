/*
 * Converts loose script values into Java types, answering null instead of throwing when a value
 * does not fit. It also scales pixels to dp.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyMain;

public class CommonUtil {

	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_NUMBER = 1;

	/**
	 * Converts a script value to the given type: TYPE_NUMBER gives a Double, TYPE_BOOLEAN a
	 * Boolean. Returns null where the value does not convert.
	 */
	public static Object convertValue(Object value, int type) {
		return convertToType(value, type);
	}

	public static Object convertToType(Object value, int type) {
		if (type == TYPE_BOOLEAN) {
			return toBoolean(value);
		}
		// Any type code other than the two constants gives null.
		if (type != TYPE_NUMBER) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				// The string is trimmed first, so " 2.5 " gives 2.5. Double.valueOf also accepts
				// exponent forms, so "1e3" gives 1000.0.
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * A Boolean as it is, and the strings "true" and "false" in any case; null for anything else.
	 */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
				// Boolean.valueOf ignores case, so "TRUE" gives true. Other strings such as "yes"
				// or "1" fall through to null.
				return Boolean.valueOf(s);
			}
		}
		return null;
	}

	/**
	 * Script numbers are Doubles.
	 */
	public static Double toLuaNumber(int value) {
		return Double.valueOf(value);
	}

	public static int pxToDp(int px) {
		// Divides as floats before rounding. For example, 25 px at density 2 is 12.5, which rounds
		// to 13 dp.
		return Math.round(px / KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}
}
