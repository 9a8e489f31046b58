// Stand-in for Simple Voice Chat (API): wraps the host's player object. See README "Stand-ins".
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    /** The host's own player object. */
    Object getPlayer();
}
