// Stand-in for Simple Voice Chat (API): a player's voice connection. See README "Stand-ins".
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    boolean isInstalled();

    Group getGroup();

    /** Puts the player into a registered group, or out of any group with null. */
    void setGroup(Group group);

    ServerPlayer getPlayer();
}
