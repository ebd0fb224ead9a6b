/*
 * Builds every particle once, then replays their motion from a ValueAnimator clock whose value is
 * the elapsed milliseconds. Each tick invalidates an overlay view, and the overlay's onDraw asks
 * every particle to draw itself at that time. setSpeedRange and setScaleRange must be called
 * before oneShot, because speeds and sizes are fixed when oneShot builds the particles. All
 * particles share one drawable, so each particle resets its bounds and alpha right before it is
 * drawn.
 */
package com.zendetor.system;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zendetor.init.ParticleInitializer;
import com.zendetor.init.RandomRangeInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A burst of particles drawn with one drawable: oneShot lays a view over the activity's content,
 * throws the particles out from the emitter's centre in every direction, and removes the view
 * when timeToLive ms have passed.
 */
public class ParticleSystem {
	private final Activity activity;
	private final int maxParticles;
	private final Drawable drawable;
	private final long timeToLive;
	private final Random random = new Random();
	/**
	 * If setSpeedRange is never called, both stay 0, so the particles stay at the centre and only
	 * fade.
	 */
	private float speedMin, speedMax;
	private ParticleInitializer sizeInitializer = new RandomRangeInitializer(1f, 1f);

	public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		// mutate gives this system its own drawable state, so the setAlpha and setBounds calls in
		// Particle.draw do not change other users of the same resource.
		this.drawable = ContextCompat.getDrawable(activity, drawableRedId).mutate();
		this.timeToLive = timeToLive;
	}

	/** Speeds in dp a millisecond. */
	public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		return this;
	}

	/** Sizes relative to the drawable's own. */
	public ParticleSystem setScaleRange(float minScale, float maxScale) {
		sizeInitializer = new RandomRangeInitializer(minScale, maxScale);
		return this;
	}

	public void oneShot(View emitter, int numParticles) {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int[] emitterAt = new int[2];
		int[] contentAt = new int[2];
		emitter.getLocationInWindow(emitterAt);
		content.getLocationInWindow(contentAt);
		// The emitter's centre is expressed in the content view's coordinates, which are also the
		// overlay's because the overlay fills content. It is the window position minus content's
		// window position plus half the size; for example, emitter at 300, content at 50 and width
		// 100 give 300.
		float centreX = emitterAt[0] - contentAt[0] + emitter.getWidth() / 2f;
		float centreY = emitterAt[1] - contentAt[1] + emitter.getHeight() / 2f;
		// The density turns the dp-per-millisecond speeds into pixels per millisecond; for
		// example, speed 0.2 at density 2 gives 0.4 px/ms.
		float density = activity.getResources().getDisplayMetrics().density;

		final List<Particle> particles = new ArrayList<>();
		// At most maxParticles are made, whatever numParticles asks. A zero or negative count
		// makes none, and the overlay then draws nothing until the clock removes it.
		for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
			Particle particle = new Particle();
			// The initializer sets the size first; the loop then sets position and velocity
			// itself.
			sizeInitializer.initialize(particle, random);
			// The angle is uniform over [0, 2π) and the speed uniform over [speedMin, speedMax).
			// cos and sin split that speed into its x and y parts, so angle 0 moves straight right
			// at full speed and π/2 moves straight down.
			double angle = random.nextDouble() * 2 * Math.PI;
			float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
			particle.x = centreX;
			particle.y = centreY;
			particle.speedX = (float) Math.cos(angle) * speed;
			particle.speedY = (float) Math.sin(angle) * speed;
			particles.add(particle);
		}

		// The animated value is the elapsed time itself, running from 0 to timeToLive, and
		// Particle.draw takes it as millis.
		final ValueAnimator clock = ValueAnimator.ofFloat(0f, timeToLive);
		final View overlay = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				// Each redraw reads the clock's current value, so the particles are placed where
				// they are at that moment.
				for (Particle particle : particles)
					particle.draw(canvas, drawable, (Float) clock.getAnimatedValue(), timeToLive);
			}
		};
		// Linear timing keeps the animated value equal to the real elapsed milliseconds, which the
		// px/ms speeds depend on.
		clock.setDuration(timeToLive);
		clock.setInterpolator(new LinearInterpolator());
		clock.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// A tick only requests a redraw; the drawing itself happens in the overlay's
				// onDraw.
				overlay.invalidate();
			}
		});
		clock.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each oneShot adds its own overlay and removes it here, so its particle list goes
				// with it.
				content.removeView(overlay);
			}
		});
		// The overlay is added after content's existing children, so it is drawn over them. It
		// fills the whole content area so the particles can fly anywhere in it.
		content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		clock.start();
	}
}
