// Stand-in for Simple Voice Chat (internals reached by reflection): the client config file. See README "Stand-ins".
package de.maxhenkel.voicechat.config;

import de.maxhenkel.voicechat.api.ConfigAccessor;
import de.maxhenkel.voicechat.configbuilder.entry.ConfigEntry;

import java.nio.file.Path;

/** voicechat-client.properties: the device entries live in memory, other keys are read from the file. */
public final class ClientConfig implements ConfigAccessor {
    public final ConfigEntry microphone;
    public final ConfigEntry speaker;
    private final Path file;

    public ClientConfig(Path file) {
        this.file = file;
        microphone = new ConfigEntry(file, "microphone");
        speaker = new ConfigEntry(file, "speaker");
    }

    @Override
    public String getString(String key, String defaultValue) {
        return switch (key) {
            case "microphone" -> microphone.get();
            case "speaker" -> speaker.get();
            default -> ConfigEntry.load(file).getProperty(key, defaultValue);
        };
    }
}
