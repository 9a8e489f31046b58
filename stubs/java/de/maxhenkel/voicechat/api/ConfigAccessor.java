// Stand-in for Simple Voice Chat (API): read access to the client config. See README "Stand-ins".
package de.maxhenkel.voicechat.api;

public interface ConfigAccessor {
    String getString(String key, String defaultValue);
}
