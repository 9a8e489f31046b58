/*
 * Turns a radius into banner pattern layers: apply stacks up to three lorredor patterns on an item
 * stack, and applyToPlacedBanner builds such a stack, copies its look onto a banner block entity
 * already in the world and then issues a block update.
 */
package fr.lorredor.team;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2573;
import net.minecraft.class_2582;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9307;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

final class BaseBannerVisuals {
    private static final class_2960 CORE = id("claim_core");
    private static final class_2960 GUARD = id("claim_guard");
    private static final class_2960 CROWN = id("claim_crown");

    private BaseBannerVisuals() {}

    /**
     * Layers are cumulative: a radius of 1 or less gives only CORE, 2 adds GUARD, 3 and above add
     * CROWN; entries come from the server's pattern registry, so the three ids must be present
     * there.
     */
    static void apply(class_1799 banner, MinecraftServer server, int radius) {
        class_2378<class_2582> patterns = server.method_30611().method_30530(class_7924.field_41252);
        List<class_9307.class_9308> layers = new ArrayList<>();
        layers.add(layer(patterns, CORE, class_1767.field_7955));
        if (radius >= 2) layers.add(layer(patterns, GUARD, class_1767.field_7945));
        if (radius >= 3) layers.add(layer(patterns, CROWN, class_1767.field_7951));
        banner.method_57379(class_9334.field_49619, new class_9307(List.copyOf(layers)));
    }

    /**
     * Does nothing when the block entity at pos is not a class_2573; the temporary
     * class_1802.field_8572 stack only carries the layers into method_10913.
     */
    static void applyToPlacedBanner(class_3218 world, class_2338 pos, int radius) {
        if (!(world.method_8321(pos) instanceof class_2573 bannerEntity)) return;
        class_1799 appearance = new class_1799(class_1802.field_8572);
        apply(appearance, world.method_8503(), radius);
        bannerEntity.method_10913(appearance, class_1767.field_7963);
        bannerEntity.method_5431();
        class_2680 state = world.method_8320(pos);
        // Old and new state are the same object, so the block is not changed; the call only issues
        // an update with flag 3.
        world.method_8413(pos, state, state, 3);
    }

    /**
     * Builds a registry key lorredor:<path> in class_7924.field_41252 and pairs its entry with the
     * given colour.
     */
    private static class_9307.class_9308 layer(class_2378<class_2582> patterns, class_2960 id, class_1767 color) {
        class_5321<class_2582> key = class_5321.method_29179(class_7924.field_41252, id);
        class_6880<class_2582> entry = patterns.method_40290(key);
        return new class_9307.class_9308(entry, color);
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("lorredor", path);
    }
}
