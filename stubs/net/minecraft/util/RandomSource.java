// Stand-in for Minecraft's RandomSource, on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new Random(seed)::nextInt;
    }

    static RandomSource create() {
        return create(System.nanoTime());
    }

    /**
     * Offers only this draw; the game's interface also has bounded, float, double and Gaussian
     * draws.
     */
    int nextInt();
}
