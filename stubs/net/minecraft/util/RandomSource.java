// Stand-in for Minecraft: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    long nextLong();

    default int nextInt(int bound) {
        return (int) Math.floorMod(nextLong(), (long) bound);
    }

    static RandomSource create() {
        return new Random()::nextLong;
    }
}
