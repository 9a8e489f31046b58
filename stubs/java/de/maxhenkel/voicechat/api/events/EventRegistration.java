// Stand-in for Simple Voice Chat (API): registers event handlers. See README "Stand-ins".
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    /** Handlers run in descending priority; equal priorities run in registration order. */
    <T> void registerEvent(Class<T> type, Consumer<T> handler, int priority);

    default <T> void registerEvent(Class<T> type, Consumer<T> handler) {
        registerEvent(type, handler, 0);
    }
}
