// Stand-in for Minecraft 1.21.1 (intermediary names): Screen: its size, widgets, focus, and the mouse and key input it routes to them. See README "Stand-ins".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 {
    protected final class_2561 title;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {}

    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    public <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<class_339> children() { return children; }
    public class_2561 title() { return title; }
    public boolean method_25421() { return true; }
    protected void method_57734(float delta) {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : List.copyOf(children)) child.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    private void setFocused(class_339 child) {
        if (focused != null) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
    public boolean method_25406(double mouseX, double mouseY, int button) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes without asking method_25421, and Tab moves no focus, while Minecraft
        // closes only when that returns true and cycles focus with Tab.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    public void method_25419() { field_22787.method_1507(null); }
    public void method_25432() {}
}
