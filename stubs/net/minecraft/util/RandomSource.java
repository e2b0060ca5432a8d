// Stand-in for Minecraft's RandomSource: a source of random numbers.
package net.minecraft.util;

public interface RandomSource {
    double nextDouble();

    static RandomSource create() {
        java.util.Random random = new java.util.Random();
        return random::nextDouble;
    }
}
