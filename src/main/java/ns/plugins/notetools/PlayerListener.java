/*
 * When a player with the notetools.admin permission joins, counts all stored ONGOING applications
 * and sends the number in chat; no message is sent when the count is zero.
 */
package ns.plugins.notetools;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {
    private final NoteTools plugin;

    public PlayerListener(NoteTools plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // 管理员登录提示
        if (event.getPlayer().hasPermission("notetools.admin")) {
            long pending = plugin.getDataManager().listAll().stream()
                    .filter(a -> a.getStatus() == Application.Status.ONGOING)
                    .count();

            if (pending > 0) {
                event.getPlayer().sendMessage("你有 " + pending + " 条未处理的玩家申请！");
            }
        }
    }
}
