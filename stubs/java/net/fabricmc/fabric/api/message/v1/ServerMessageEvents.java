// Stand-in for Fabric API: ServerMessageEvents.ALLOW_CHAT_MESSAGE; a false answer keeps the message from public chat. See README "Stand-ins".
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(listeners -> (message, sender, params) -> {
        for (AllowChatMessage listener : listeners) if (!listener.allowChatMessage(message, sender, params)) return false;
        return true;
    });

    private ServerMessageEvents() {}

    public interface AllowChatMessage { boolean allowChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 params); }
}
