// Stand-in for Minecraft 1.21.1 (intermediary names): AbstractBannerBlock, the kind of block a vanilla banner is. See README "Stand-ins".
package net.minecraft;

public class class_2185 extends class_2248 {
    public class_2185(class_4970.class_2251 settings) {
        super(settings);
    }
}
