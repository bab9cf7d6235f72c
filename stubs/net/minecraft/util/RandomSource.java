// Stand-in for Minecraft's RandomSource, on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }

    static RandomSource create() {
        return create(System.nanoTime());
    }

    int nextInt();

    int nextInt(int bound);

    double nextDouble();
}
