// Stand-in for the Bukkit server API: a YAML configuration read by dotted path, with defaults.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<?, ?> values;
	private final Map<?, ?> defaults;

	/** Either URL may be null for no file. */
	public FileConfiguration(URL file, URL defaults) {
		this.values = load(file);
		this.defaults = load(defaults);
	}

	/** The YAML map at url, or an empty map. */
	public static Map<?, ?> load(URL url) {
		if (url == null)
			return Collections.emptyMap();
		try (InputStream in = url.openStream()) {
			Object yaml = new Yaml().load(in);
			return yaml instanceof Map ? (Map<?, ?>) yaml : Collections.emptyMap();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Object node, String path) {
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}
}
