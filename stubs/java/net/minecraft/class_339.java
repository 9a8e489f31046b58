// Stand-in for Minecraft 1.21.1 (intermediary names): ClickableWidget: a widget's box, message, focus and mouse handling. See README "Stand-ins".
package net.minecraft;

public abstract class class_339 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected class_2561 message;
    public boolean active = true;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);

    /**
     * Ignores active, unlike Minecraft, whose check also needs the widget to be active and
     * visible.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char character, int modifiers) { return false; }
    public boolean method_25370() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public class_2561 message() { return message; }
    public String describe() { return getClass().getSimpleName() + " \"" + message.getString() + "\" at " + x + "," + y + " " + width + "x" + height; }
}
