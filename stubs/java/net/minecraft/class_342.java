// Stand-in for Minecraft 1.21.1 (intermediary names): TextFieldWidget: typed text with a maximum length, a filter, a placeholder and a change listener. See README "Stand-ins".
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder;
    private Predicate<String> predicate = value -> true;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
    public void method_1888(boolean editable) { this.editable = editable; }
    public void method_1890(Predicate<String> predicate) { this.predicate = predicate; }
    public void method_1863(Consumer<String> listener) { this.listener = listener; }
    public String method_1882() { return text; }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) change(text.substring(0, maxLength));
    }

    public void method_1852(String value) {
        if (!predicate.test(value)) return;
        change(value.length() > maxLength ? value.substring(0, maxLength) : value);
    }

    private void change(String value) {
        text = value;
        if (listener != null) listener.accept(value);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return isMouseOver(mouseX, mouseY); }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Appends only at the end and accepts '§', while Minecraft inserts at the cursor and
        // rejects '§'.
        if (!method_25370() || !editable || character < ' ' || character == 127) return false;
        String value = text + character;
        if (value.length() <= maxLength && predicate.test(value)) change(value);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !editable) return false;
        // Backspace (259) is the only key handled here, and it deletes the last character;
        // Minecraft also handles cursor moves, delete, selection and clipboard keys.
        if (keyCode == 259 && !text.isEmpty()) {
            String value = text.substring(0, text.length() - 1);
            if (predicate.test(value)) change(value);
            return true;
        }
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_25303(renderer, renderer.method_27523(placeholder.getString(), width - 8), x + 4, textY, 0xFF707070);
        } else {
            String shown = text + (method_25370() ? "_" : "");
            while (renderer.method_1727(shown) > width - 8 && shown.length() > 1) shown = shown.substring(1);
            context.method_25303(renderer, shown, x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070);
        }
    }
}
