// Stand-in for Minecraft 1.21.1 (intermediary names): DataComponentTypes the mod reads and writes. See README "Stand-ins".
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_1844> field_49651 = new class_9331<>("potion_contents");
    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9307> field_49619 = new class_9331<>("banner_patterns");
    public static final class_9331<class_9284> field_49616 = new class_9331<>("fireworks");

    private class_9334() {}
}
