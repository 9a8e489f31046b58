// Stand-in for Minecraft 1.21.1 (intermediary names): SoundEvents the mod plays; they do nothing here. See README "Stand-ins".
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_24063 = new class_3414();
    public static final class_3414 field_23116 = new class_3414();
    public static final class_3414 field_14703 = new class_3414();
    public static final class_3414 field_14891 = new class_3414();
    public static final class_3414 field_43154 = new class_3414();
    public static final class_3414 field_14709 = new class_3414();
    public static final class_3414 field_15195 = new class_3414();

    private class_3417() {}
}
