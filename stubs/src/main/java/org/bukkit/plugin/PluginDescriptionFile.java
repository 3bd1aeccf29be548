// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The fields of a plugin's plugin.yml. */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    /**
     * A plugin.yml without a name, version or main is accepted here, and those getters give null.
     * Bukkit throws InvalidDescriptionException instead.
     */
    public PluginDescriptionFile(InputStream pluginYml) {
        Map<String, Object> loaded = new Yaml().load(pluginYml);
        this.yaml = loaded == null ? Collections.<String, Object>emptyMap() : loaded;
    }

    private String get(String key) {
        Object value = yaml.get(key);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return get("name");
    }

    public String getVersion() {
        return get("version");
    }

    public String getMain() {
        return get("main");
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    public String getDescription() {
        return get("description");
    }

    public String getWebsite() {
        return get("website");
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<String>();
        if (yaml.get("author") != null) {
            authors.add(get("author"));
        }
        if (yaml.get("authors") instanceof List) {
            authors.addAll((List<String>) yaml.get("authors"));
        }
        return authors;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.get("commands");
    }
}
