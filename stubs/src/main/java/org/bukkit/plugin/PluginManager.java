// Stand-in for the Bukkit server API: loads plug-ins by their plugin.yml, enables them, and
// passes events to the listeners they register.
package org.bukkit.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Entry<Listener, Method>> handlers = new ArrayList<>();

	/**
	 * Loads the plug-in in a jar or classes folder: its own classes come first, as on a server
	 * whose class path does not hold them, and the server's API is shared.
	 */
	public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() },
				PluginManager.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null)
						return loaded;
					try {
						return findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		URL description = loader.findResource("plugin.yml");
		if (description == null)
			throw new FileNotFoundException("plugin.yml in " + file);
		Map<?, ?> yaml = FileConfiguration.load(description);
		String name = (String) yaml.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yaml.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.init(name, new File(Bukkit.getServer().getPluginFolder(), name), loader);
		Object commands = yaml.get("commands");
		if (commands instanceof Map) {
			for (Entry<?, ?> command : ((Map<?, ?>) commands).entrySet()) {
				Object usage = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("usage") : null;
				Bukkit.getServer().registerCommand(new Command(command.getKey().toString(),
						usage != null ? usage.toString() : "/" + command.getKey(), plugin));
			}
		}
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		plugin.onEnable();
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(new SimpleEntry<>(listener, method));
	}

	/** Calls every registered handler whose parameter type takes the event. */
	public void callEvent(Event event) {
		for (Entry<Listener, Method> handler : new ArrayList<>(handlers)) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
							+ " to " + handler.getValue(), e.getCause() != null ? e.getCause() : e);
				}
			}
		}
	}
}
