// Stand-in for Minecraft 1.21.1 (intermediary names): GameOptions: hudHidden and the key bindings saved to options.txt. See README "Stand-ins".
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class class_315 {
    public boolean field_1842;
    private final Path file;

    class_315(Path file) {
        this.file = file;
    }

    /** Reads the saved key codes back into the bindings registered so far. */
    public void load() {
        try {
            if (!Files.isRegularFile(file)) return;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int colon = line.lastIndexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                class_304 binding = class_304.byTranslationKey(line.substring(4, colon));
                if (binding != null) binding.method_1422(new class_3675.class_306(Integer.parseInt(line.substring(colon + 1))));
            }
        } catch (Exception exception) {
            System.out.println("[client] options.txt unreadable: " + exception.getMessage());
        }
    }

    /**
     * Writes only hudHidden and each key code as a number, while Minecraft writes every option and
     * names each key by its key name, such as key.keyboard.w.
     */
    public void method_1640() {
        StringBuilder text = new StringBuilder("hudHidden:" + field_1842 + "\n");
        for (class_304 binding : class_304.all()) text.append("key_").append(binding.translationKey()).append(':').append(binding.code()).append('\n');
        try {
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            System.out.println("[client] options.txt not written: " + exception.getMessage());
        }
    }
}
