/*
 * A particle keeps only its start point, velocity and scale. Its place and opacity at any moment
 * are computed from the elapsed milliseconds passed to draw, so nothing changes between frames.
 */
package com.zendetor.system;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * One particle: it starts at (x, y), moves at (speedX, speedY) pixels a millisecond, is drawn at
 * size times the drawable's own size and fades out over its life.
 */
public class Particle {
	public float size = 1f;
	float x, y, speedX, speedY;

	void draw(Canvas canvas, Drawable drawable, float millis, long timeToLive) {
		// The max with 1 keeps a drawable with no intrinsic size, which reports -1, from giving
		// negative bounds.
		int halfWidth = (int) (Math.max(drawable.getIntrinsicWidth(), 1) * size / 2);
		int halfHeight = (int) (Math.max(drawable.getIntrinsicHeight(), 1) * size / 2);
		// The position is derived from the start point and the elapsed time. For example, x 100,
		// speedX 0.5 and millis 200 give cx 200.
		int cx = (int) (x + speedX * millis);
		int cy = (int) (y + speedY * millis);
		drawable.setBounds(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
		// Alpha falls linearly from 255 to 0; at half of timeToLive it is 127. The max with 0
		// keeps it from going negative once millis passes timeToLive.
		drawable.setAlpha((int) (255 * Math.max(0f, 1f - millis / timeToLive)));
		drawable.draw(canvas);
	}
}
