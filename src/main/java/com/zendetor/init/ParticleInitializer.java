/*
 * Lets a ParticleSystem fill in one field of each particle it creates, drawing values from the
 * system's shared Random.
 */
package com.zendetor.init;

import com.zendetor.system.Particle;

import java.util.Random;

/**
 * Sets one property of a new particle.
 */
public interface ParticleInitializer {
	void initialize(Particle particle, Random rand);
}
