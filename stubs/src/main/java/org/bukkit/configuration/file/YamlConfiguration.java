package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// Stand-in for the Bukkit API: a YAML file read with SnakeYAML, its keys as dotted paths.
public class YamlConfiguration {

    private final Object root;

    private YamlConfiguration(Object root) {
        this.root = root;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new YamlConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            return new YamlConfiguration(null);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /**
     * Every item is added through String.valueOf here, while Bukkit keeps only strings and
     * primitive wrappers.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            ((List<?>) value).forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }
}
