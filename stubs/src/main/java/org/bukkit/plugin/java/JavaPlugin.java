/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin's main class. Its config.yml lives in the data folder; the jar's config.yml gives the defaults. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private Path dataFolder;
    private ClassLoader resources;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server once, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, Path dataFolder, ClassLoader resources, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.resources = resources;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        FileConfiguration loaded = new FileConfiguration();
        FileConfiguration defaults = new FileConfiguration();
        try (InputStream in = resources.getResourceAsStream("config.yml")) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    defaults.load(reader);
                }
            }
            if (Files.exists(configFile())) {
                loaded.load(configFile());
            }
        } catch (IOException | RuntimeException exception) {
            logger.severe("Cannot load " + configFile() + ": " + exception.getMessage());
        }
        loaded.setDefaults(defaults);
        this.config = loaded;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException exception) {
            logger.severe("Could not save config to " + configFile() + ": " + exception.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (Files.exists(configFile())) {
            return;
        }
        try (InputStream in = resources.getResourceAsStream("config.yml")) {
            // A jar without config.yml is skipped silently here, while Paper's saveDefaultConfig
            // throws IllegalArgumentException for the missing resource.
            if (in != null) {
                Files.createDirectories(dataFolder);
                Files.copy(in, configFile());
            }
        } catch (IOException exception) {
            logger.severe("Could not save config.yml to " + configFile() + ": " + exception.getMessage());
        }
    }

    private Path configFile() {
        return dataFolder.resolve("config.yml");
    }
}
