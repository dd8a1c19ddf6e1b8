/*
 * Sets up the plugin on enable and releases it on disable. On enable it stores the static
 * instance, writes the default config and looks up a Vault economy provider. It then creates the
 * data manager, GUI handler, chat listener and command handler, registers three event listeners
 * and the notetools command executor, and starts a repeating asynchronous save. On disable it
 * saves once more. Other classes reach these shared components through the getters.
 */
package ns.plugins.notetools;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class NoteTools extends JavaPlugin {
    private static NoteTools instance;
    private Economy economy;
    private DataManager dataManager;
    private GUIHandler guiHandler;
    private CommandHandler commandHandler;
    private ChatListener chatListener;

    @Override
    public void onEnable() {
        // Assigned first so getInstance returns this plugin while the components below are being
        // created.
        instance = this;

        // 保存默认配置
        saveDefaultConfig();

        // 设置经济系统
        if (!setupEconomy()) {
            // Startup continues without an economy; economy stays null and getEconomy then returns
            // null.
            getLogger().warning("Vault/Economy not found. Economy features will be disabled.");
        }

        // 初始化组件
        dataManager = new DataManager(this);
        guiHandler = new GUIHandler(this);
        chatListener = new ChatListener(this);
        commandHandler = new CommandHandler(this);

        // 注册事件监听器
        Bukkit.getPluginManager().registerEvents(chatListener, this);
        Bukkit.getPluginManager().registerEvents(new GUIListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

        // 注册命令
        getCommand("notetools").setExecutor(commandHandler);

        // 启动自动保存任务
        long saveInterval = getConfig().getLong("save-interval-seconds", 60);
        // Seconds are converted to server ticks at 20 per second, so the default 60 gives 1200
        // ticks for both the first delay and the period. The save runs off the main thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this,
                () -> dataManager.save(), saveInterval * 20L, saveInterval * 20L);

        // 启动信息
        getLogger().info("===================================");
        getLogger().info("NoteTools v1.0.0 正在启动...");
        getLogger().info("作者：DevAlpha & DevBeta");
        getLogger().info("===================================");
    }

    /**
     * Saving here covers changes made since the last timer run.
     */
    @Override
    public void onDisable() {
        // 保存数据
        dataManager.save();
        getLogger().info("NoteTools 正在关闭...");
    }

    /**
     * Returns false when no Economy service is registered or the registration has no provider.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager()
                .getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

    public static NoteTools getInstance() {
        return instance;
    }

    public Economy getEconomy() {
        return economy;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public GUIHandler getGuiHandler() {
        return guiHandler;
    }

    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }
}
