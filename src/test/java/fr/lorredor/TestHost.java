/*
 * Test helpers that boot the Launcher and then read its world by string ids: count totals stack
 * sizes over the slots matching an item id, block returns the id found at x, y, z, and entities
 * counts the entities that pass method_5805 and have the given type id.
 */
package fr.lorredor;

import host.Launcher;

import java.nio.file.Files;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Boots the stand-in host once for a test class, in a fresh run folder, and reads its state. */
public final class TestHost {
    private TestHost() {}

    public static Launcher boot() throws Exception {
        // The run folder property is set before Launcher.boot so a new temp folder is in place
        // when the host starts; each call creates a distinct folder.
        System.setProperty("lorredor.runDir", Files.createTempDirectory("lorredor-test").toString());
        Launcher host = Launcher.boot();
        host.tick(2);
        return host;
    }

    public static int count(class_3222 player, String item) {
        int count = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            // Adds method_7947 of each matching stack, so several partial stacks of one item sum
            // together.
            if (stack.method_31574(class_7923.field_41178.method_10223(class_2960.method_12829(item)))) count += stack.method_7947();
        }
        return count;
    }

    public static String block(Launcher host, int x, int y, int z) {
        return class_7923.field_41175.method_10221(host.player().method_51469().method_8320(new class_2338(x, y, z)).method_26204()).toString();
    }

    public static long entities(Launcher host, String type) {
        return host.player().method_51469().entities().stream().filter(class_1297::method_5805)
                .filter(entity -> class_7923.field_41177.method_10221(entity.method_5864()).toString().equals(type)).count();
    }
}
