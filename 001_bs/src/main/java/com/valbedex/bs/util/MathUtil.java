package com.valbedex.bs.util;

/**
 * This class provides numerical functionality missing in {@link Math}.
 * 
 */
public class MathUtil {

	private static final int SIGNIFICANT_DIFFERENCE_NUMBER_OF_ULPS = 3;

	private MathUtil() {
	}

	/**
	 * Compares two doubles, treating values that differ by at most a few ULPs of d1 as equal.
	 * Infinite and NaN values are compared exactly.
	 * 
	 * @return Double.compare(d1, d2) with tolerance for small precision errors
	 */
	public static int doubleCompare(Double d1, Double d2) {
		if (d1.isInfinite() || d2.isInfinite() || d1.isNaN() || d2.isNaN()) {
			return Double.compare(d1, d2);
		}
		// The tolerance comes from d1 alone. For d1=1.0 it is 3*2^-52, about 6.7e-16. Swapping the
		// arguments can change the result, and null arguments throw.
		double ulp = Math.ulp(d1);
		return Math.abs(d1 - d2) <= SIGNIFICANT_DIFFERENCE_NUMBER_OF_ULPS * ulp ? 0 : Double
				.compare(d1, d2);
	}

}
