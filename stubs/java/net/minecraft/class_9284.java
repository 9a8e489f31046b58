// Stand-in for Minecraft 1.21.1 (intermediary names): FireworksComponent, a rocket's flight and explosions. See README "Stand-ins".
package net.minecraft;

import java.util.List;

public record class_9284(int flightDuration, List<class_9283> explosions) {
}
