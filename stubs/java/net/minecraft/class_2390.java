// Stand-in for Minecraft 1.21.1 (intermediary names): DustParticleEffect, a coloured dust particle. See README "Stand-ins".
package net.minecraft;

import org.joml.Vector3f;

public record class_2390(Vector3f color, float scale) implements class_2394 {
}
