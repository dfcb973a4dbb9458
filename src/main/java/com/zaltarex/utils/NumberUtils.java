/*
 * Four overloads treat a boxed number as "null" when it is null or numerically zero, so 0 and null
 * are handled alike.
 */
package com.zaltarex.utils;

public class NumberUtils {

	public static boolean isNull(Float val) {
		
		return val == null || val.floatValue() == 0;
	}

	public static boolean isNull(Integer val) {
		
		return val == null || val.intValue() == 0;
	}

	public static boolean isNull(Double val) {
		
		return val == null || val.doubleValue() == 0;
	}

	public static boolean isNull(Long val) {
		
		return val == null || val.longValue() == 0;
	}

}
