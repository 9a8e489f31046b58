// Stand-in for Minecraft 1.21.1 (intermediary names): BannerItem, the item of a vanilla banner. See README "Stand-ins".
package net.minecraft;

public class class_1746 extends class_1747 {
    public class_1746(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }
}
