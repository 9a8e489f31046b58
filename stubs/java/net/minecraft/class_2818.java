// Stand-in for Minecraft 1.21.1 (intermediary names): WorldChunk, a chunk that belongs to a world, with its block entities. See README "Stand-ins".
package net.minecraft;

import java.util.Map;

public final class class_2818 extends class_2791 {
    public class_2818(class_1923 pos) {
        super(pos);
    }

    public Map<class_2338, class_2586> method_12214() { return blockEntities; }
}
