// Stand-in for Minecraft 1.21.1 (intermediary names): BannerBlockEntity, the patterns shown on a placed banner. See README "Stand-ins".
package net.minecraft;

public final class class_2573 extends class_2586 {
    private class_9307 patterns;
    private class_1767 baseColor;

    public class_2573(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public void method_10913(class_1799 stack, class_1767 baseColor) {
        this.baseColor = baseColor;
        this.patterns = stack.method_57824(class_9334.field_49619);
    }

    @Override public String toString() { return super.toString() + " " + baseColor + " " + patterns; }
}
