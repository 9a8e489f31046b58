// Stand-in for Simple Voice Chat (API): fired when the voice server stops. See README "Stand-ins".
package de.maxhenkel.voicechat.api.events;

public final class VoicechatServerStoppedEvent {
}
