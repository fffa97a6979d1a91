// Stand-in for the server API (org.bukkit.plugin.PluginDescriptionFile): what a plugin's plugin.yml
// says: name, version, main class, authors, dependencies and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private String name;
    private String main;
    private String version;
    private String description;
    private String website;
    private String prefix;
    private String apiVersion;
    private List<String> authors = new ArrayList<>();
    private List<String> contributors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private List<String> loadBefore = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        loadMap(asMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream)));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        loadMap(asMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader)));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private static Map<?, ?> asMap(Object object) throws InvalidDescriptionException {
        if (object instanceof Map) {
            return (Map<?, ?>) object;
        }
        throw new InvalidDescriptionException(object + " is not properly structured.");
    }

    @SuppressWarnings("unchecked")
    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        if (map.get("name") == null) {
            throw new InvalidDescriptionException("name is not defined");
        }
        name = map.get("name").toString();
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
        name = name.replace(' ', '_');
        if (map.get("main") == null) {
            throw new InvalidDescriptionException("main is not defined");
        }
        // Unlike the real class, nothing here refuses a main class inside the org.bukkit
        // namespace, which the real class rejects with an InvalidDescriptionException.
        main = map.get("main").toString();
        if (map.get("version") == null) {
            throw new InvalidDescriptionException("version is not defined");
        }
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        website = map.get("website") == null ? null : map.get("website").toString();
        prefix = map.get("prefix") == null ? null : map.get("prefix").toString();
        apiVersion = map.get("api-version") == null ? null : map.get("api-version").toString();
        authors = stringList(map.get("authors"));
        if (map.get("author") != null) {
            authors.add(0, map.get("author").toString());
        }
        contributors = stringList(map.get("contributors"));
        depend = stringList(map.get("depend"));
        softDepend = stringList(map.get("softdepend"));
        loadBefore = stringList(map.get("loadbefore"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> command : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (command.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) command.getValue()).entrySet()) {
                        values.put(entry.getKey().toString(), entry.getValue());
                    }
                }
                commands.put(command.getKey().toString(), values);
            }
        }
    }

    private static List<String> stringList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                list.add(o.toString());
            }
        } else if (value != null) {
            list.add(value.toString());
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getContributors() {
        return Collections.unmodifiableList(contributors);
    }

    public String getWebsite() {
        return website;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    public List<String> getLoadBefore() {
        return Collections.unmodifiableList(loadBefore);
    }

    public String getPrefix() {
        return prefix;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
