// Stand-in for Simple Voice Chat (API): fired when the voice server starts. See README "Stand-ins".
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public final class VoicechatServerStartedEvent {
    private final VoicechatServerApi voicechat;

    public VoicechatServerStartedEvent(VoicechatServerApi voicechat) {
        this.voicechat = voicechat;
    }

    public VoicechatServerApi getVoicechat() {
        return voicechat;
    }
}
