// Stand-in for Minecraft 1.21.1 (intermediary names): MatrixStack: the 2D transforms of GUI drawing. See README "Stand-ins".
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

public final class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    class_4587() {
        stack.push(new AffineTransform());
    }

    AffineTransform peek() { return stack.peek(); }
    public void method_22903() { stack.push(new AffineTransform(stack.peek())); }
    public void method_22909() { stack.pop(); }
    /**
     * Translate and scale ignore z here, unlike Minecraft, whose matrix stack is
     * three-dimensional.
     */
    public void method_46416(float x, float y, float z) { stack.peek().translate(x, y); }
    public void method_22905(float x, float y, float z) { stack.peek().scale(x, y); }

    public void method_22907(Quaternionf rotation) {
        stack.peek().rotate(2.0 * Math.atan2(rotation.z, rotation.w));
    }
}
