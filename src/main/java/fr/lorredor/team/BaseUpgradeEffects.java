/*
 * Runs short, timed visual and sound sequences at block positions, kept in one static list that
 * start, tick and clear all share. start adds an entry, replacing any entry for the same dimension
 * id and position, and makes two method_8396 calls. Each tick call draws every entry through
 * renderTick once and then increases its age by one. An entry is dropped once its age passes
 * DURATION_TICKS, or earlier when its world can no longer be found or its position fails
 * method_22340.
 */
package fr.lorredor.team;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

final class BaseUpgradeEffects {
    /**
     * An entry is drawn at ages 0 through 58, which is 59 frames: after the frame at age 58 its
     * age becomes 59, which is above this limit, so tick removes it.
     */
    private static final int DURATION_TICKS = 58;
    private static final class_2390 CYAN_DUST = new class_2390(new Vector3f(0.12f, 0.88f, 1.0f), 1.15f);
    private static final class_2390 PURPLE_DUST = new class_2390(new Vector3f(0.58f, 0.22f, 1.0f), 1.25f);
    /**
     * Each entry stores its dimension as an id string, and findWorld matches that string back to a
     * world on every tick.
     */
    private static final List<Animation> ACTIVE = new ArrayList<>();

    private BaseUpgradeEffects() {
    }

    static void start(class_3218 world, class_2338 pos, int radius) {
        // Starting again at the same dimension and position drops the running entry, so the
        // sequence restarts at age 0 instead of two copies overlapping.
        ACTIVE.removeIf(animation -> animation.dimension.equals(world.method_27983().method_29177().toString()) && animation.pos.equals(pos));
        ACTIVE.add(new Animation(world.method_27983().method_29177().toString(), pos.method_10062(), radius));
        // A radius of 3 or more lowers the last argument: 0.78 instead of 0.92 here, and 0.82
        // instead of 0.95 on the next call.
        world.method_8396(null, pos, class_3417.field_23116, class_3419.field_15245, 1.35f, radius >= 3 ? 0.78f : 0.92f);
        world.method_8396(null, pos, class_3417.field_14703, class_3419.field_15245, 1.1f, radius >= 3 ? 0.82f : 0.95f);
    }

    static void tick(MinecraftServer server) {
        // An explicit iterator lets entries be removed while the list is being walked.
        Iterator<Animation> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Animation animation = iterator.next();
            class_3218 world = findWorld(server, animation.dimension);
            // An entry whose world or position no longer qualifies is removed without being drawn.
            if (world == null || !world.method_22340(animation.pos)) {
                iterator.remove();
                continue;
            }
            // Drawing happens before the increment, so the first frame uses age 0.
            renderTick(world, animation);
            animation.age++;
            if (animation.age > DURATION_TICKS) iterator.remove();
        }
    }

    static void clear() {
        ACTIVE.clear();
    }

    /**
     * Every offset grows with age; at age 20 the spiral radius is 0.7 + 0.36 = 1.06 and its height
     * is centerY + 1.1.
     */
    private static void renderTick(class_3218 world, Animation animation) {
        int age = animation.age;
        double centerX = animation.pos.method_10263() + 0.5;
        double centerY = animation.pos.method_10264() + 0.65;
        double centerZ = animation.pos.method_10260() + 0.5;
        double spiralRadius = 0.7 + age * 0.018;
        double spiralY = centerY + age * 0.055;

        // The two arms are half a turn apart, the first cyan and the second purple, and both
        // advance 0.43 radians per age step.
        for (int arm = 0; arm < 2; arm++) {
            double angle = age * 0.43 + arm * Math.PI;
            double x = centerX + Math.cos(angle) * spiralRadius;
            double z = centerZ + Math.sin(angle) * spiralRadius;
            world.method_14199(arm == 0 ? CYAN_DUST : PURPLE_DUST, x, spiralY, z, 1, 0.015, 0.025, 0.015, 0.0);
            if (age % 2 == 0) world.method_14199(class_2398.field_11207, x, spiralY, z, 1, 0.015, 0.04, 0.015, 0.002);
        }

        // Rings appear at ages 8, 12, and so on up to 44, since 46 is not a multiple of 4; the
        // ring radius grows from 1.24 at age 8 to 3.22 at age 44.
        if (age >= 8 && age <= 46 && age % 4 == 0) {
            double ringRadius = 0.8 + age * 0.055;
            int points = animation.radius >= 3 ? 24 : 18;
            for (int point = 0; point < points; point++) {
                // Points are evenly spaced, so 18 points are 20 degrees apart and their colours
                // alternate.
                double angle = Math.PI * 2.0 * point / points;
                world.method_14199(point % 2 == 0 ? CYAN_DUST : PURPLE_DUST, centerX + Math.cos(angle) * ringRadius, centerY + 0.18 + age * 0.018, centerZ + Math.sin(angle) * ringRadius, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }

        // Ages 16, 35 and 52 each trigger once, because age rises by exactly one per tick.
        if (age == 16) {
            world.method_8396(null, animation.pos, class_3417.field_14891, class_3419.field_15245, 1.25f, 1.08f);
            world.method_14199(class_2398.field_29644, centerX, centerY + 1.2, centerZ, 28, 0.85, 1.0, 0.85, 0.08);
        }

        if (age == 35) {
            world.method_8396(null, animation.pos, class_3417.field_43154, class_3419.field_15245, 1.4f, animation.radius >= 3 ? 0.82f : 1.0f);
            world.method_14199(class_2398.field_11215, centerX, centerY + 1.8, centerZ, 48, 1.4, 1.4, 1.4, 0.12);
        }

        if (age == 52) {
            world.method_8396(null, animation.pos, class_3417.field_14709, class_3419.field_15245, 1.2f, animation.radius >= 3 ? 0.72f : 0.9f);
            world.method_8396(null, animation.pos, class_3417.field_15195, class_3419.field_15245, 0.9f, 1.0f);
            world.method_14199(class_2398.field_17909, centerX, centerY + 1.9, centerZ, 2, 0.25, 0.35, 0.25, 0.0);
            world.method_14199(class_2398.field_11220, centerX, centerY + 1.5, centerZ, animation.radius >= 3 ? 110 : 72, 1.4, 1.8, 1.4, 0.18);
            world.method_14199(class_2398.field_28479, centerX, centerY + 1.7, centerZ, 36, 1.2, 1.5, 1.2, 0.08);
        }
    }

    /**
     * Worlds are compared by the same id string that start stores; null means no match, and tick
     * then removes the entry.
     */
    private static class_3218 findWorld(MinecraftServer server, String dimension) {
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(dimension)) return world;
        }
        return null;
    }

    private static final class Animation {
        private final String dimension;
        private final class_2338 pos;
        private final int radius;
        /**
         * Age is the only mutable field, and only tick changes it.
         */
        private int age;

        private Animation(String dimension, class_2338 pos, int radius) {
            this.dimension = dimension;
            this.pos = pos;
            this.radius = radius;
        }
    }
}
