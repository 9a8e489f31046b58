// Stand-in for Fabric API: ScreenEvents.AFTER_INIT, called after each screen's init. See README "Stand-ins".
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) ->
            listeners.forEach(l -> l.afterInit(client, screen, width, height)));

    private ScreenEvents() {}

    public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }
}
