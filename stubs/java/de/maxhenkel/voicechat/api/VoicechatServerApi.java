// Stand-in for Simple Voice Chat (API): the server-side API (groups and connections). See README "Stand-ins".
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    /** The registered group with this id, or null. */
    Group getGroup(UUID groupId);

    /** Drops the group and takes its members out of it. */
    void removeGroup(UUID groupId);

    /** The connection of a connected player, or null. */
    VoicechatConnection getConnectionOf(UUID playerId);

    /** A builder whose build() registers the new group on this server. */
    Group.Builder groupBuilder();
}
