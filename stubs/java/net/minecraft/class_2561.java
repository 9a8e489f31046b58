// Stand-in for Minecraft 1.21.1 (intermediary names): Text, literal or translated chat text. See README "Stand-ins".
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text, null); }
    static class_5250 method_43471(String key) { return new class_5250(null, key); }

    /** The text with its siblings; translation keys are resolved in the current language. */
    String getString();
}
