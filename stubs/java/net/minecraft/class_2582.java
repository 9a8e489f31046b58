// Stand-in for Minecraft 1.21.1 (intermediary names): BannerPattern, an entry of the banner-pattern registry. See README "Stand-ins".
package net.minecraft;

public final class class_2582 {
}
