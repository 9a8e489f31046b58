// Stand-in for Minecraft 1.21.1 (intermediary names): EnderChestInventory, a player's 27 private slots. See README "Stand-ins".
package net.minecraft;

public final class class_1730 extends class_1277 {
    public class_1730() {
        super(27);
    }
}
