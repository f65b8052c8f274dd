// Stand-in for FML's ConfigTracker: keeps the registered configs, loads them from TOML files and reloads them.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();
    private Path configDir = Path.of("run", "config");

    public synchronized ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        for (ModConfig existing : configs) {
            if (existing.getFileName().equals(fileName)) {
                throw new IllegalStateException("Config file " + fileName + " is already registered by " + existing.getModId());
            }
        }
        ModConfig config = new ModConfig(type, spec, container, fileName);
        configs.add(config);
        return config;
    }

    public synchronized void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    public synchronized Path getConfigDir() {
        return configDir;
    }

    // Reads every registered config (writing defaults for missing or invalid values) and fires Loading.
    public synchronized void loadConfigs() {
        // Every registered config loads in one pass from one folder whatever its Type, unlike FML,
        // which loads the configs of one Type at a time and reads SERVER configs from the world's
        // serverconfig folder.
        for (ModConfig config : configs) {
            read(config);
            config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    // Reads every registered config file again and fires Reloading.
    public synchronized void reloadConfigs() {
        for (ModConfig config : configs) {
            read(config);
            config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    private Path getConfigPath(ModConfig config) {
        return configDir.resolve(config.getFileName());
    }

    private void read(ModConfig config) {
        Path path = getConfigPath(config);
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        try {
            file.load();
            if (!config.getSpec().isCorrect(file)) {
                config.getSpec().correct(file);
                file.save();
            }
            config.getSpec().acceptConfig(file);
        } finally {
            file.close();
        }
    }
}
