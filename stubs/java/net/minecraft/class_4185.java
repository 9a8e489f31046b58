// Stand-in for Minecraft 1.21.1 (intermediary names): ButtonWidget, a button that runs its action when clicked, with its Builder. See README "Stand-ins".
package net.minecraft;

/**
 * Enter and space never press it here, unlike Minecraft, where they press a focused button.
 */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound plays here, while Minecraft plays one before running the action.
        if (!active || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hover = isMouseOver(mouseX, mouseY);
        context.method_25294(x, y, x + width, y + height, hover ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hover ? 0xFF8090C0 : 0xFF6F6F6F);
        class_327 text = class_310.method_1551().field_1772;
        context.method_25300(text, message.getString(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
