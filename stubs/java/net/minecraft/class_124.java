// Stand-in for Minecraft 1.21.1 (intermediary names): Formatting, the colours and styles of text; the console shows plain text. See README "Stand-ins".
package net.minecraft;

public enum class_124 {
    field_1075, field_1064, field_1080, field_1076, field_1063, field_1067, field_1068, field_1054, field_1060, field_1061, field_1065
}
