// Stand-in for Minecraft 1.21.1 (intermediary names): TooltipType, basic or advanced tooltips. See README "Stand-ins".
package net.minecraft;

public interface class_1836 {
}
