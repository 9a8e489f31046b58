// Stand-in for Minecraft 1.21.1 (intermediary names): Registries, filled from the stand-in's data file host/registries.txt. See README "Stand-ins".
package net.minecraft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_5321.ofRegistry(id("block")));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_5321.ofRegistry(id("item")));
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_5321.ofRegistry(id("entity_type")));
    static final class_2378<class_1842> POTIONS = new class_2378<>(class_7924.field_41215);
    static final class_2378<class_2582> BANNER_PATTERNS = new class_2378<>(class_7924.field_41252);

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                class_7923.class.getResourceAsStream("/host/registries.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                load(List.of(line.trim().split("\\s+")));
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot read host/registries.txt", exception);
        }
    }

    private class_7923() {}

    /** "block id [noitem] [air] [replaceable] [container|blockentity|banner]", "item id", "entity id group", "potion id", "pattern namespace:id". */
    private static void load(List<String> words) {
        class_2960 id = class_2960.method_12829(words.get(1));
        switch (words.getFirst()) {
            case "block" -> {
                // Every block gets default settings here, so hardness, sounds and light stay
                // unset, unlike Minecraft's blocks, which each carry their own.
                class_2248 block = words.contains("banner") ? new class_2185(class_4970.class_2251.method_9637())
                        : new class_2248(class_4970.class_2251.method_9637());
                block.air = words.contains("air");
                block.replaceable = words.contains("replaceable");
                block.blockEntity = words.contains("container") ? "container" : words.contains("banner") ? "banner"
                        : words.contains("blockentity") ? "blockentity" : null;
                class_2378.method_10230(field_41175, id, block);
                if (!words.contains("noitem")) {
                    class_1792.class_1793 settings = new class_1792.class_1793();
                    class_2378.method_10230(field_41178, id, words.contains("banner") ? new class_1746(block, settings.method_7889(16))
                            : new class_1747(block, settings));
                }
            }
            case "item" -> class_2378.method_10230(field_41178, id, new class_1792(new class_1792.class_1793()
                    .method_7889(words.contains("single") ? 1 : 64)));
            case "entity" -> class_2378.method_10230(field_41177, id, new class_1299<>(switch (words.get(2)) {
                case "monster" -> class_1311.field_6302;
                case "creature" -> class_1311.field_6294;
                case "ambient" -> class_1311.field_6303;
                case "water_creature" -> class_1311.field_6300;
                default -> class_1311.field_17715;
            }));
            case "potion" -> class_2378.method_10230(POTIONS, id,
                    new class_1842(words.get(1).replaceFirst("^long_", "").replaceFirst("^strong_", "")));
            case "pattern" -> class_2378.method_10230(BANNER_PATTERNS, id, new class_2582());
            default -> throw new IllegalArgumentException("Unknown registry line " + words);
        }
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }
}
