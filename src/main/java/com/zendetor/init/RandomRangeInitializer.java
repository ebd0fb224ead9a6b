/*
 * Sets each particle's size to a uniform random value in [min, max); for example, min 2 and max 5
 * with a draw of 0.5 gives 3.5.
 */
package com.zendetor.init;

import com.zendetor.system.Particle;

import java.util.Random;

public class RandomRangeInitializer implements ParticleInitializer {
	private float min;
	private float max;

	public RandomRangeInitializer(float min, float max) {
		super();
		this.min = min;
		this.max = max;
	}

	@Override
	public void initialize(Particle particle, Random rand) {
		particle.size = (rand.nextFloat() * (max - min)) + min;
	}

}
