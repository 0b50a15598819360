// Stand-in for the Bukkit server API: the base of a plug-in's main class, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private Map<String, Object> values;

    /** Called by the server once, before onEnable. */
    public final void init(Server server, File dataFolder, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public ConfigurationSection getConfig() {
        if (values == null) {
            reloadConfig();
        }
        return new ConfigurationSection(values);
    }

    public void reloadConfig() {
        Map<String, Object> loaded = null;
        if (configFile().exists()) {
            try (Reader reader = new FileReader(configFile(), StandardCharsets.UTF_8)) {
                loaded = new Yaml().load(reader);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        // No defaults are attached here, whereas Bukkit's reloadConfig also sets the jar's
        // config.yml as defaults, so keys missing from the file still read.
        values = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Here the data folder is not created first and a failed write throws; Bukkit makes the
        // folder and only logs a failed save.
        try (Writer writer = new FileWriter(configFile(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(defaults, configFile().toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
