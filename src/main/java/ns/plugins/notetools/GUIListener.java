package ns.plugins.notetools;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles clicks in the menus GUIHandler opens, told apart by their titles. Every click there is
 * cancelled so nothing can be taken out, and slot 53 always closes the menu.
 */
public class GUIListener implements Listener {
    /**
     * A view counts as one of these menus only by its title. Each title must match the one
     * GUIHandler gives exactly, or clicks in that menu are neither cancelled nor handled.
     */
    private static final Set<String> MENUS = Set.of(
            "NoteTools", "我的申请", "NoteTools - Admin", "待处理申请", "已处理的申请", "我处理的申请");

    private final NoteTools plugin;

    public GUIListener(NoteTools plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        String title = e.getView().getTitle();
        if (!MENUS.contains(title)) return;
        // Cancelled before any slot check, so a slot with no action still keeps its item.
        e.setCancelled(true);

        Player p = (Player) e.getWhoClicked();
        // Raw slots number the top menu first: 0–44 hold entries and 45–53 are the bottom control
        // row.
        int slot = e.getRawSlot();
        GUIHandler gui = plugin.getGuiHandler();
        if (slot == 53) {
            p.closeInventory();
            return;
        }

        switch (title) {
            case "NoteTools" -> {
                if (slot == 21) {
                    // The next chat line is the application, so the menu must not stay in the way.
                    p.closeInventory();
                    plugin.getCommandHandler().startApply(p);
                } else if (slot == 23) {
                    gui.openMyApplications(p);
                }
            }
            case "我的申请" -> {
                if (slot == 45) gui.openMain(p);
            }
            case "NoteTools - Admin" -> {
                if (slot == 20) gui.openAdminProcessed(p);
                if (slot == 22) gui.openAdminPending(p);
                if (slot == 24) gui.openAdminMine(p);
            }
            case "待处理申请" -> {
                ItemStack item = e.getCurrentItem();
                if (slot == 45) {
                    gui.openAdminPanel(p);
                } else if (slot < 45 && item != null) {
                    // The pending list names each item by its bare id.
                    String id = item.getItemMeta().getDisplayName();
                    plugin.getCommandHandler().selectForAdmin(p, id);
                    p.closeInventory();
                    p.sendMessage(ChatColor.GREEN + "已选中申请 " + id + "，使用 /notetools done|reject|cancel 处理");
                }
            }
            // 已处理的申请 and 我处理的申请
            default -> {
                // These two lists only offer the way back; clicking a listed application does
                // nothing.
                if (slot == 45) gui.openAdminPanel(p);
            }
        }
    }
}
