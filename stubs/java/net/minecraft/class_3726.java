// Stand-in for Minecraft 1.21.1 (intermediary names): ShapeContext, who a shape is asked for. See README "Stand-ins".
package net.minecraft;

public interface class_3726 {
}
