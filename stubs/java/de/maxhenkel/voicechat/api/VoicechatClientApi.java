// Stand-in for Simple Voice Chat (API): the client-side API. See README "Stand-ins".
package de.maxhenkel.voicechat.api;

public interface VoicechatClientApi extends VoicechatApi {
    boolean isDisabled();

    /** True while the client is not connected to a running voice server. */
    boolean isDisconnected();

    boolean isMuted();

    ConfigAccessor getClientConfig();
}
