// Stand-in for Minecraft 1.21.1 (intermediary names): ClientPlayNetworkHandler, the client side of the connection. See README "Stand-ins".
package net.minecraft;

public final class class_634 {
}
