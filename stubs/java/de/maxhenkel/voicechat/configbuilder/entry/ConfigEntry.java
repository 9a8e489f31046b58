// Stand-in for Simple Voice Chat (internals reached by reflection): one string entry of a config file. See README "Stand-ins".
package de.maxhenkel.voicechat.configbuilder.entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigEntry {
    private final Path file;
    private final String key;
    private volatile String value;

    /** The value is read from the file now; a missing key or file gives "". */
    public ConfigEntry(Path file, String key) {
        this.file = file;
        this.key = key;
        this.value = load(file).getProperty(key, "");
    }

    public String get() {
        return value;
    }

    /** Changes the value in memory only; save() writes it. */
    public ConfigEntry set(Object newValue) {
        value = newValue == null ? "" : newValue.toString();
        return this;
    }

    /** Writes this entry into the file, keeping its other keys. */
    public void save() {
        synchronized (ConfigEntry.class) {
            Properties properties = load(file);
            properties.setProperty(key, value);
            try {
                Files.createDirectories(file.getParent());
                try (OutputStream output = Files.newOutputStream(file)) {
                    properties.store(output, null);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    /** The file's keys, or none when it is missing or unreadable. */
    public static Properties load(Path file) {
        Properties properties = new Properties();
        synchronized (ConfigEntry.class) {
            if (Files.isRegularFile(file)) {
                try (InputStream input = Files.newInputStream(file)) {
                    properties.load(input);
                } catch (IOException exception) {
                    System.err.println("[voicechat] cannot read " + file + ": " + exception.getMessage());
                }
            }
        }
        return properties;
    }
}
