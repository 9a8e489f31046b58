// Stand-in for Minecraft 1.21.1 (intermediary names): Random, the random source of an entity. See README "Stand-ins".
package net.minecraft;

import java.util.Random;

public final class class_5819 {
    private final Random random = new Random();

    public int method_43048(int bound) { return random.nextInt(bound); }
}
