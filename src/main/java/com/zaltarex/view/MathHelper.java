/*
 * A singleton of float helpers for chart drawing. div, mul and add go through BigDecimal built
 * from the numbers' shortest decimal strings, so 0.1f is treated as 0.1 rather than its binary
 * value. calcArcEndPointXY writes into fields shared by every caller, which getPosX and getPosY
 * read back.
 */
package com.zaltarex.view;

import java.math.BigDecimal;

/**
 * Decimal arithmetic for drawing, and the end point of an arc. calcArcEndPointXY keeps its result
 * in the shared instance, to be read with getPosX and getPosY before the next call (UI thread).
 */
public class MathHelper {

	/**
	 * Created eagerly, so every caller shares the one posX and posY pair.
	 */
	private static final MathHelper instance = new MathHelper();

	private float posX;
	private float posY;

	private MathHelper() {
	}

	public static MathHelper getInstance() {
		return instance;
	}

	/** v1 / v2, rounded half-up to 10 decimals on the decimal values of the floats. */
	public float div(float v1, float v2) {
		// A zero v2 makes BigDecimal.divide throw ArithmeticException instead of returning
		// infinity.
		return new BigDecimal(Float.toString(v1))
				.divide(new BigDecimal(Float.toString(v2)), 10, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public float mul(float v1, float v2) {
		return new BigDecimal(Float.toString(v1)).multiply(new BigDecimal(Float.toString(v2))).floatValue();
	}

	public double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * The point at angle degrees (clockwise from the positive x axis, as on a Canvas) on the circle
	 * of the given radius around (cirX, cirY).
	 */
	public void calcArcEndPointXY(float cirX, float cirY, float radius, float angle) {
		// Canvas y grows downward, so with centre (50, 50), radius 10 and angle 90 the point is
		// (50, 60), below the centre.
		double radian = Math.toRadians(angle);
		posX = cirX + (float) (Math.cos(radian) * radius);
		posY = cirY + (float) (Math.sin(radian) * radius);
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}
}
