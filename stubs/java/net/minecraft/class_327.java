// Stand-in for Minecraft 1.21.1 (intermediary names): TextRenderer, measuring text with the AWT font that DrawContext draws with. See README "Stand-ins".
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public final class class_327 {
    /** Text is 8 GUI units tall, drawn 9 units apart. */
    static final Font FONT = new Font("DejaVu Sans", Font.PLAIN, 8);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public int method_1727(String text) {
        return (int) Math.ceil(FONT.getStringBounds(text, CONTEXT).getWidth());
    }

    public String method_27523(String text, int width) {
        int end = text.length();
        while (end > 0 && method_1727(text.substring(0, end)) > width) end--;
        return text.substring(0, end);
    }
}
