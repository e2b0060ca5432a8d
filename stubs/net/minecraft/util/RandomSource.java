// Stand-in for Minecraft's RandomSource: a seeded source of random numbers.
package net.minecraft.util;

public interface RandomSource {
    int nextInt(int bound);

    static RandomSource create(long seed) {
        java.util.Random random = new java.util.Random(seed);
        return random::nextInt;
    }
}
