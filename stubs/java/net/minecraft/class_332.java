// Stand-in for Minecraft 1.21.1 (intermediary names): DrawContext: fills, gradients and text drawn into an image (the window), under the matrix stack and scissor. See README "Stand-ins".
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class class_332 {
    private final Graphics2D graphics;
    private final int scale;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** Every string drawn, in order: what the screen shows as text. */
    public final List<String> texts = new ArrayList<>();

    /** Draws into the image, one GUI unit being scale pixels. */
    public class_332(BufferedImage image, int scale) {
        this.graphics = image.createGraphics();
        this.scale = scale;
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare();
        graphics.setColor(color(color));
        graphics.fill(rectangle(x1, y1, x2, y2));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        prepare();
        graphics.setPaint(new GradientPaint(0, Math.min(y1, y2), color(colorTop), 0, Math.max(y1, y2), color(colorBottom)));
        graphics.fill(rectangle(x1, y1, x2, y2));
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        prepare();
        graphics.setFont(class_327.FONT);
        graphics.setColor(color(((color & 0xFCFCFC) >> 2) | (color & 0xFF000000)));
        graphics.drawString(text, x + 1, y + 8);
        graphics.setColor(color(color));
        graphics.drawString(text, x, y + 7);
        return x + renderer.method_1727(text) + 1;
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1 * scale, y1 * scale, (x2 - x1) * scale, (y2 - y1) * scale);
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    /**
     * With no scissor enabled, this pop throws the deque's NoSuchElementException, whereas
     * Minecraft's scissor stack throws IllegalStateException on underflow.
     */
    public void method_44380() { scissors.pop(); }

    private void prepare() {
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        transform.concatenate(matrices.peek());
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.isEmpty() ? null : scissors.peek());
        graphics.setTransform(transform);
    }

    private static Rectangle2D rectangle(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    private static Color color(int argb) { return new Color(argb, true); }
}
