// Stand-in for the Bukkit server API: the base of a plug-in loaded from a jar, with its data
// folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private URLClassLoader classLoader;
	private FileConfiguration config;

	/** Called by the loader before onEnable with what the server gives the plug-in. */
	public final void init(String name, File dataFolder, URLClassLoader classLoader) {
		this.name = name;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	@Override
	public void onEnable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** The data folder's config.yml, with the jar's config.yml as defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			File file = new File(dataFolder, "config.yml");
			try {
				config = new FileConfiguration(file.exists() ? file.toURI().toURL() : null,
						classLoader.findResource("config.yml"));
			} catch (MalformedURLException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	/** Copies the jar's config.yml into the data folder unless one is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists())
			return;
		URL resource = classLoader.findResource("config.yml");
		if (resource == null)
			throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found in " + name);
		try (InputStream in = resource.openStream()) {
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
