// Stand-in for Minecraft 1.21.1 (intermediary names): KeyBinding: a named key; a press of its key counts until read. See README "Stand-ins".
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private final String translationKey;
    private int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        ALL.add(this);
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void method_1422(class_3675.class_306 key) { code = key.code(); }
    public static void method_1426() {}

    public String translationKey() { return translationKey; }
    public int code() { return code; }
    public void press() { timesPressed++; }
    public static List<class_304> all() { return ALL; }

    public static class_304 byTranslationKey(String key) {
        for (class_304 binding : ALL) if (binding.translationKey.equals(key)) return binding;
        return null;
    }

    /** Counts a press on every binding bound to this key code; false when none is. */
    public static boolean pressCode(int code) {
        boolean any = false;
        for (class_304 binding : ALL) {
            if (binding.code == code && code != -1) {
                binding.press();
                any = true;
            }
        }
        return any;
    }
}
