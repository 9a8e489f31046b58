// Stand-in for Simple Voice Chat (API): fired when a player's voice connection is made. See README "Stand-ins".
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public final class PlayerConnectedEvent {
    private final VoicechatConnection connection;

    public PlayerConnectedEvent(VoicechatConnection connection) {
        this.connection = connection;
    }

    public VoicechatConnection getConnection() {
        return connection;
    }
}
