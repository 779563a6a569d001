/*
 * A PointF that can scale itself to unit length, and that gives the signed angle in degrees from a
 * to b, normalizing both arguments in place.
 */
package com.bramerel.in.photo.collage.multitouch;

import android.graphics.PointF;

public class Vector2D extends PointF {

	public void normalize() {
		float mag = (float) Math.sqrt((x * x + y * y));
		x /= mag;
		y /= mag;
	}

	public static float angleBetween(Vector2D a, Vector2D b) {
		a.normalize();
		b.normalize();
		double angleRad = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		return (float) ((180 / Math.PI) * angleRad);
	}

}
