// Stand-in for Minecraft 1.21.1 (intermediary names): RotationAxis, rotations for the matrix stack. See README "Stand-ins".
package net.minecraft;

import org.joml.Quaternionf;

public interface class_7833 {
    class_7833 field_40718 = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    Quaternionf rotationDegrees(float degrees);
}
