/*
 * Keeps every application in memory, keyed by id, and stores them in data.yml in the plugin
 * folder. The constructor creates the folder if needed and loads the file. save rebuilds the whole
 * YAML from the map and overwrites the file, while add only changes memory, so new or changed
 * records reach disk only when save is called. Lookups work by id or by player, newest first.
 */
package ns.plugins.notetools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {
    private final NoteTools plugin;
    private final File dataFile;
    /**
     * Set by load only; save writes a fresh configuration and never uses it.
     */
    private YamlConfiguration cfg;

    private final Map<String, Application> applications = new ConcurrentHashMap<>();

    public DataManager(NoteTools plugin) {
        this.plugin = plugin;
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        load();
    }

    /**
     * If the file is missing, it writes out the current map, which is empty during construction.
     * If it exists, each stored entry is put into the map, replacing any with the same id and
     * leaving others in place.
     */
    public void load() {
        if (!dataFile.exists()) {
            cfg = new YamlConfiguration();
            save();
            return;
        }
        cfg = YamlConfiguration.loadConfiguration(dataFile);
        if (cfg.contains("applications")) {
            for (String id : cfg.getConfigurationSection("applications").getKeys(false)) {
                String path = "applications." + id + ".";
                // The player field is required: a missing or malformed UUID throws, and the
                // entries after it are not loaded.
                UUID player = UUID.fromString(cfg.getString(path + "player"));
                long time = cfg.getLong(path + "time");
                String content = cfg.getString(path + "content");
                String status = cfg.getString(path + "status", "ONGOING");
                // A missing fee falls back to the configured fee, then to 100.0.
                double fee = cfg.getDouble(path + "fee", plugin.getConfig().getDouble("fee", 100.0));
                // Application.Status.valueOf throws on any status name other than ONGOING, DONE or
                // REJECT.
                Application app = new Application(id, player, time, content, Application.Status.valueOf(status), fee);
                if (cfg.contains(path + "playerName")) app.setPlayerName(cfg.getString(path + "playerName"));
                if (cfg.contains(path + "handler")) {
                    try {
                        // A malformed handler UUID is ignored, leaving the handler null.
                        app.setHandler(UUID.fromString(cfg.getString(path + "handler")));
                    } catch (Exception ignored) {}
                }
                if (cfg.contains(path + "handlerName")) app.setHandlerName(cfg.getString(path + "handlerName"));
                applications.put(id, app);
            }
        }
    }

    /**
     * Synchronized so two saves never build or write the file at the same time. Null player names
     * and handler fields are left out, and load then leaves them null.
     */
    public synchronized void save() {
        YamlConfiguration out = new YamlConfiguration();
        for (Map.Entry<String, Application> e : applications.entrySet()) {
            String id = e.getKey();
            Application a = e.getValue();
            String path = "applications." + id + ".";
            out.set(path + "player", a.getPlayer().toString());
            if (a.getPlayerName() != null) out.set(path + "playerName", a.getPlayerName());
            out.set(path + "time", a.getTime());
            out.set(path + "content", a.getContent());
            out.set(path + "status", a.getStatus().name());
            out.set(path + "fee", a.getFee());
            UUID handler = a.getHandler();
            if (handler != null) out.set(path + "handler", handler.toString());
            if (a.getHandlerName() != null) out.set(path + "handlerName", a.getHandlerName());
        }
        try {
            out.save(dataFile);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save data.yml: " + ex.getMessage());
        }
    }

    public Collection<Application> listAll() {
        // A read-only view backed by the live map, so later adds show up in it.
        return Collections.unmodifiableCollection(applications.values());
    }

    public List<Application> listByPlayer(UUID player) {
        List<Application> out = new ArrayList<>();
        for (Application a : applications.values()) {
            if (a.getPlayer().equals(player)) {
                out.add(a);
            }
        }
        // Newest first: times 1000, 3000 and 2000 come out as 3000, 2000, 1000.
        out.sort(Comparator.comparingLong(Application::getTime).reversed());
        return out;
    }

    public Application get(String id) {
        return applications.get(id);
    }

    public void add(Application a) {
        // An existing application with the same id is replaced.
        applications.put(a.getId(), a);
    }
}
