// Stand-in for a Minecraft server running Bukkit, not the real one: it loads one plug-in by its plugin.yml and
// plays the server, plugin manager, scheduler and services manager for it. Its start reads input lines and
// prints what players see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
    }

    private record Handler(Listener listener, Method method) {}

    private final File root;
    /** The in-memory economy plug-in on Vault, or null when the server runs without Vault. */
    public final Economy economy;
    /** What the console has been told, colours stripped. */
    public final List<String> consoleMessages = new ArrayList<>();
    private final CommandSender console = message -> tell("console", consoleMessages, message);
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Queue<Runnable> mainThreadTasks = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService asyncTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "async-timer");
        t.setDaemon(true);
        return t;
    });
    private JavaPlugin plugin;

    public Server(File root, boolean vault) {
        this.root = root;
        economy = vault ? new Economy() : null;
        if (vault) services.put(Economy.class, economy);
        Bukkit.setServer(this);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, then enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, p) -> permissionDefaults.put(node, String.valueOf(p.get("default"))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((label, c) -> commands.put(label, new Command(c == null ? null : (String) c.get("usage"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), loader);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        asyncTimer.shutdownNow();
        plugin.onDisable();
    }

    /** Runs one input line, then the tasks the plug-in handed to the main thread meanwhile. */
    public void input(String line) throws InterruptedException {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "join" -> {
                Player p = new Player(this, a[1], a.length > 2 && a[2].equals("op"));
                online.put(a[1], p);
                fire(new PlayerJoinEvent(p));
            }
            case "leave" -> online.remove(a[1]);
            case "chat" -> {
                Player p = player(a[1]);
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, line.trim().split("\\s+", 3)[2]);
                // Chat events come off the main thread on a real server too.
                Thread chatThread = new Thread(() -> fire(event));
                chatThread.start();
                chatThread.join();
                if (!event.isCancelled()) {
                    online.values().forEach(o -> o.sendMessage("<" + p.getName() + "> " + event.getMessage()));
                }
            }
            case "cmd" -> {
                CommandSender sender = a[1].equals("console") ? console : player(a[1]);
                Command command = commands.get(a[2]);
                if (command == null || command.getExecutor() == null) {
                    sender.sendMessage("Unknown command. Type \"/help\" for help.");
                } else if (!command.getExecutor().onCommand(sender, command, a[2], Arrays.copyOfRange(a, 3, a.length))) {
                    sender.sendMessage(command.getUsage());
                }
            }
            case "click" -> {
                Player p = player(a[1]);
                InventoryView view = p.getOpenInventory();
                if (view == null) {
                    System.out.println("[" + a[1] + "] has no menu open");
                    return;
                }
                int slot = Integer.parseInt(a[2]);
                // A click nobody cancelled takes the item out of the menu.
                if (!fire(new InventoryClickEvent(view, p, slot)).isCancelled()) view.getTopInventory().setItem(slot, null);
            }
            case "money" -> {
                if (economy == null) {
                    System.out.println("[money] no economy: the server runs without Vault");
                    return;
                }
                OfflinePlayer p = getOfflinePlayer(a[1]);
                if (a.length > 2) economy.depositPlayer(p, Double.parseDouble(a[2]) - economy.getBalance(p));
                System.out.println("[money] " + a[1] + ": " + economy.getBalance(p));
            }
            default -> System.out.println("unknown input: " + line);
        }
        for (Runnable task; (task = mainThreadTasks.poll()) != null; ) task.run();
    }

    public Player player(String name) {
        Player p = online.get(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static void tell(String who, List<String> into, String message) {
        String plain = ChatColor.stripColor(message);
        into.add(plain);
        System.out.println("[" + who + "] " + plain);
    }

    public boolean hasPermission(Player p, String node) {
        String byDefault = permissionDefaults.getOrDefault(node, "op");
        // Only the defaults true and op are read: a node declared without a default, or with false
        // or not op, is refused to everyone here, unlike Bukkit, where a missing default means op
        // and not op admits non-ops.
        return byDefault.equals("true") || byDefault.equals("op") && p.isOp();
    }

    private <E> E fire(E event) {
        // Handlers run in the order getMethods gave at registration, ignoring EventPriority and
        // ignoreCancelled, which Bukkit honours.
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // A handler's exception stops the event and reaches the caller, unlike Bukkit,
                // which logs it and goes on to the next handler.
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    // Plugin manager

    public void registerEvents(Listener listener, JavaPlugin owner) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, m));
        }
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    // Scheduler: a tick is 50 ms

    public void runTask(JavaPlugin owner, Runnable task) {
        // The task runs when the current input line ends rather than on a later tick, and no task
        // handle is returned, unlike Bukkit's runTask.
        mainThreadTasks.add(task);
    }

    public void runTaskTimerAsynchronously(JavaPlugin owner, Runnable task, long delayTicks, long periodTicks) {
        asyncTimer.scheduleAtFixedRate(task, delayTicks * 50, periodTicks * 50, TimeUnit.MILLISECONDS);
    }

    // Services manager

    public Server getServicesManager() {
        return this;
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    // Players

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = online.get(name);
        return p != null ? p : new OfflinePlayer(offlineId(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : online.values()) if (p.getUniqueId().equals(id)) return p;
        return new OfflinePlayer(id, null);
    }

    /** Usage: java -jar stand-in-server.jar Plugin.jar [novault], in the folder that gets plugins/. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."), !Arrays.asList(args).contains("novault"));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                server.input(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }
}
