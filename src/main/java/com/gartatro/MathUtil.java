/*
 * Adds the floats of an array in order; an empty array gives 0.
 */
package com.gartatro;

public class MathUtil {

	public static float sum(float[] values) {
		float sum = 0;
		for (float value : values) {
			sum += value;
		}
		return sum;
	}
}
