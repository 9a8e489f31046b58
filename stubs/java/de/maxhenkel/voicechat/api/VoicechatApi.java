// Stand-in for Simple Voice Chat (API): the common base of the client and server APIs. See README "Stand-ins".
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
