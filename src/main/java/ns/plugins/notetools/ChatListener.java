package ns.plugins.notetools;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final NoteTools plugin;

    // 存储等待填写申请的玩家
    private final Map<UUID, Long> awaiting = new ConcurrentHashMap<>();

    public ChatListener(NoteTools plugin) {
        this.plugin = plugin;
    }

    public void startWaiting(Player p) {
        awaiting.put(p.getUniqueId(), System.currentTimeMillis());
    }

    public void stopWaiting(Player p) {
        awaiting.remove(p.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // Only chat from players who started an application is taken; everyone else's chat passes
        // through untouched. Removing the mark here claims it, so a second message sent before the
        // task below runs is ordinary chat and is neither charged nor filed.
        if (awaiting.remove(p.getUniqueId()) == null) return;

        // The message becomes application content, so it is kept out of public chat.
        e.setCancelled(true);

        String msg = e.getMessage();
        // Content is capped at 64 characters; a 100-character message keeps its first 64.
        if (msg.length() > 64) msg = msg.substring(0, 64);
        final String content = msg;

        // This event runs off the main thread, so economy, GUI and data work are moved onto the
        // server thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            double fee = plugin.getConfig().getDouble("fee", 100.0);

            // Without an economy hook the application is still created, but nothing is charged.
            if (plugin.getEconomy() != null) {
                // 检查余额
                if (!plugin.getEconomy().has(p, fee)) {
                    p.sendMessage(ChatColor.RED + "余额不足，无法提交申请，手续费: " + fee + "₦");
                    // Waiting ends on failure too, so the player's next chat is ordinary chat
                    // again.
                    stopWaiting(p);
                    return;
                }
                // 从玩家扣款
                plugin.getEconomy().withdrawPlayer(p, fee);
            }

            // 创建申请
            String id = UUID.randomUUID().toString();
            Application app = new Application(
                    id,
                    p.getUniqueId(),
                    System.currentTimeMillis(),
                    content,
                    Application.Status.ONGOING,
                    fee
            );
            app.setPlayerName(p.getName());
            plugin.getDataManager().add(app);

            // Already cleared when the message was taken; a later message starts nothing until
            // startWaiting is called again.
            stopWaiting(p);

            p.sendMessage(ChatColor.GREEN + "申请已成功创建");
            plugin.getGuiHandler().openMyApplications(p);

            // 通知管理员（带权限：notetools.admin）
            String notice = ChatColor.GOLD + "[NoteTools] " + ChatColor.WHITE
                    + p.getName() + " 已创建申请 (ID: " + id + ")，请管理员使用 /notetools admin 查看。";
            Bukkit.getOnlinePlayers().stream()
                    .filter(o -> o.hasPermission("notetools.admin"))
                    .forEach(o -> o.sendMessage(notice));
        });
    }
}
