// Stand-in for Minecraft 1.21.1 (intermediary names): Potion, with the base name its translation keys end in. See README "Stand-ins".
package net.minecraft;

import java.util.Optional;

public final class class_1842 {
    private final String baseName;

    public class_1842(String baseName) {
        this.baseName = baseName;
    }

    public static String method_8051(Optional<class_6880<class_1842>> potion, String prefix) {
        return prefix + potion.map(entry -> entry.value().baseName).orElse("empty");
    }
}
