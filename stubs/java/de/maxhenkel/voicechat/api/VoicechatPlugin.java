// Stand-in for Simple Voice Chat (API): the plugin entrypoint interface. See README "Stand-ins".
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    /** Called on the client side with the client API once the voice client starts. */
    void initialize(VoicechatApi api);

    /** Called once when the plugin is loaded, before any event fires. */
    void registerEvents(EventRegistration registration);
}
