// Stand-in for Simple Voice Chat (internals reached by reflection): holds the client config. See README "Stand-ins".
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.config.ClientConfig;

public final class VoicechatClient {
    /** Set by VoicechatHost.initializeClient; null before. */
    public static volatile ClientConfig CLIENT_CONFIG;

    private VoicechatClient() {}
}
