/*
 * Builds the plugin's 54-slot chest menus and opens them for a player. There is a main menu, the
 * player's own applications, an admin panel, and three admin lists filtered from all stored
 * applications. Each method creates a fresh inventory and places list entries from slot 0 upward.
 * It then lays out the bottom row: panes in 45 to 52, or a return lamp in 45 and panes in 46 to 52
 * on list screens, plus a barrier exit in 53. Application data is fetched through the plugin's
 * data manager on every call, and no menu state is kept here.
 */
package ns.plugins.notetools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIHandler {
    /**
     * Used only to reach the data manager when a list screen is built.
     */
    private final NoteTools plugin;

    public GUIHandler(NoteTools plugin) {
        this.plugin = plugin;
    }

    public void openMain(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, "NoteTools");

        // 提交申请按钮
        ItemStack submit = new ItemStack(Material.LIGHT_BLUE_CONCRETE);
        ItemMeta submitMeta = submit.getItemMeta();
        submitMeta.setDisplayName(ChatColor.AQUA + "提交申请");
        submit.setItemMeta(submitMeta);

        // 查看我的申请按钮
        ItemStack view = new ItemStack(Material.WHITE_CONCRETE);
        ItemMeta viewMeta = view.getItemMeta();
        viewMeta.setDisplayName(ChatColor.YELLOW + "查看我的申请");
        view.setItemMeta(viewMeta);

        // Slots count from 0 with 9 per row, so 21 and 23 are row 2, columns 3 and 5, on either
        // side of the centre slot 22.
        inv.setItem(21, submit);
        inv.setItem(23, view);

        // 底部填充
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pmeta = pane.getItemMeta();
        // A single space as display name makes the pane show a blank tooltip instead of its
        // material name.
        pmeta.setDisplayName(" ");
        pane.setItemMeta(pmeta);
        // Fills the last row (45 to 53) except slot 53, which gets the exit barrier below.
        for (int i = 45; i <= 52; i++) inv.setItem(i, pane);

        // 退出按钮
        ItemStack barrier = new ItemStack(Material.BARRIER);
        ItemMeta bmeta = barrier.getItemMeta();
        bmeta.setDisplayName(ChatColor.RED + "退出");
        barrier.setItemMeta(bmeta);
        inv.setItem(53, barrier);

        player.openInventory(inv);
    }

    public void openMyApplications(Player player) {
        // Only applications stored under this player's UUID are listed, in the order the data
        // manager returns them.
        List<Application> list = plugin.getDataManager().listByPlayer(player.getUniqueId());
        Inventory inv = Bukkit.createInventory(null, 54, "我的申请");

        int i = 0;
        for (Application a : list) {
            // Light blue is the default for any status other than DONE or REJECT, so ONGOING
            // applications stay light blue.
            Material mat = Material.LIGHT_BLUE_CONCRETE;
            if (a.getStatus() == Application.Status.DONE) mat = Material.LIME_CONCRETE;
            if (a.getStatus() == Application.Status.REJECT) mat = Material.RED_CONCRETE;

            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("ID: " + a.getId());

            // A new formatter is built per entry and uses the JVM default time zone; getTime is
            // read as epoch milliseconds because it is passed to Date(long).
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<String> lore = new ArrayList<>();
            lore.add("时间: " + sdf.format(new Date(a.getTime())));
            lore.add("内容: " + a.getContent());
            // Shows the raw enum constant name, for example DONE, not a translated label.
            lore.add("状态: " + a.getStatus().name());
            // The handler line is added only once a handler name has been recorded on the
            // application.
            if (a.getHandlerName() != null) lore.add("处理人: " + a.getHandlerName());
            meta.setLore(lore);
            item.setItemMeta(meta);

            inv.setItem(i, item);
            i++;
            // The cap stops at the inventory size, but the bottom row is written afterwards. Only
            // the first 45 entries stay visible: with 50 applications, entries 46 to 50 land in
            // slots 45 to 49 and are then replaced by the lamp and panes.
            if (i >= 54) break;
        }

        // 返回按钮
        ItemStack back = new ItemStack(Material.REDSTONE_LAMP);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "返回");
        back.setItemMeta(backMeta);
        // Set after the entry loop, so it overwrites whatever entry reached slot 45.
        inv.setItem(45, back);

        // 底部填充
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pmeta = pane.getItemMeta();
        pmeta.setDisplayName(" ");
        pane.setItemMeta(pmeta);
        for (int j = 46; j <= 52; j++) inv.setItem(j, pane);

        // 退出按钮
        ItemStack barrier = new ItemStack(Material.BARRIER);
        ItemMeta bmeta = barrier.getItemMeta();
        bmeta.setDisplayName(ChatColor.RED + "退出");
        barrier.setItemMeta(bmeta);
        inv.setItem(53, barrier);

        player.openInventory(inv);
    }

    public void openAdminPanel(Player player) {
        // Uses the same bottom-row layout as the main menu: panes in 45 to 52 and an exit in 53.
        Inventory inv = Bukkit.createInventory(null, 54, "NoteTools - Admin");

        // 管理员按钮
        ItemStack pending = new ItemStack(Material.YELLOW_CONCRETE);
        ItemMeta pendingMeta = pending.getItemMeta();
        pendingMeta.setDisplayName(ChatColor.GOLD + "待处理申请");
        pending.setItemMeta(pendingMeta);

        ItemStack processed = new ItemStack(Material.GREEN_CONCRETE);
        ItemMeta processedMeta = processed.getItemMeta();
        processedMeta.setDisplayName(ChatColor.GREEN + "已处理的申请");
        processed.setItemMeta(processedMeta);

        ItemStack mine = new ItemStack(Material.BLUE_CONCRETE);
        ItemMeta mineMeta = mine.getItemMeta();
        mineMeta.setDisplayName(ChatColor.AQUA + "我处理的申请");
        mine.setItemMeta(mineMeta);

        // Slots 20, 22 and 24 are row 2, columns 2, 4 and 6, with pending in the centre.
        inv.setItem(20, processed);
        inv.setItem(22, pending);
        inv.setItem(24, mine);

        // 底部填充
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pmeta = pane.getItemMeta();
        pmeta.setDisplayName(" ");
        pane.setItemMeta(pmeta);
        for (int i = 45; i <= 52; i++) inv.setItem(i, pane);

        // 退出按钮
        ItemStack barrier = new ItemStack(Material.BARRIER);
        ItemMeta bmeta = barrier.getItemMeta();
        bmeta.setDisplayName(ChatColor.RED + "退出");
        barrier.setItemMeta(bmeta);
        inv.setItem(53, barrier);

        player.openInventory(inv);
    }

    public void openAdminPending(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, "待处理申请");

        int i = 0;
        for (Application a : plugin.getDataManager().listAll()) {
            // Keeps only ONGOING applications, scanning the full list returned by listAll.
            if (a.getStatus() != Application.Status.ONGOING) continue;

            ItemStack item = new ItemStack(Material.LIGHT_BLUE_CONCRETE);
            ItemMeta meta = item.getItemMeta();
            // The display name is the bare id, without the "ID: " prefix used in the player's own
            // list.
            meta.setDisplayName(a.getId());
            // Falls back to the applicant's UUID string when no player name is stored.
            String pname = a.getPlayerName() != null ? a.getPlayerName() : a.getPlayer().toString();
            meta.setLore(Arrays.asList(
                    "玩家: " + pname,
                    "时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.getTime())),
                    "内容: " + a.getContent()
            ));
            item.setItemMeta(meta);
            inv.setItem(i, item);
            i++;
            // Same limit as the player list: entries past slot 44 are covered by the bottom row
            // set below.
            if (i >= 54) break;
        }

        // 返回按钮
        ItemStack back = new ItemStack(Material.REDSTONE_LAMP);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "返回");
        back.setItemMeta(backMeta);
        inv.setItem(45, back);

        // 底部填充
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pmeta = pane.getItemMeta();
        pmeta.setDisplayName(" ");
        pane.setItemMeta(pmeta);
        for (int j = 46; j <= 52; j++) inv.setItem(j, pane);

        // 退出按钮
        ItemStack barrier = new ItemStack(Material.BARRIER);
        ItemMeta bmeta = barrier.getItemMeta();
        bmeta.setDisplayName(ChatColor.RED + "退出");
        barrier.setItemMeta(bmeta);
        inv.setItem(53, barrier);

        player.openInventory(inv);
    }

    public void openAdminProcessed(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, "已处理的申请");

        int i = 0;
        for (Application a : plugin.getDataManager().listAll()) {
            // Keeps everything that is not ONGOING, so both DONE and REJECT applications appear
            // here.
            if (a.getStatus() == Application.Status.ONGOING) continue;

            // Any status other than DONE, including REJECT, gets red concrete.
            Material mat = a.getStatus() == Application.Status.DONE ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(a.getId());

            List<String> lore = new ArrayList<>();
            String pname = a.getPlayerName() != null ? a.getPlayerName() : a.getPlayer().toString();
            lore.add("玩家: " + pname);
            // Uses the same date pattern and default time zone as the other lists.
            lore.add("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.getTime())));
            lore.add("内容: " + a.getContent());
            if (a.getHandlerName() != null) lore.add("处理人: " + a.getHandlerName());
            meta.setLore(lore);
            item.setItemMeta(meta);
            inv.setItem(i, item);
            i++;
            // Entries placed in slots 45 to 53 are overwritten by the bottom row written after the
            // loop.
            if (i >= 54) break;
        }

        // 返回按钮
        ItemStack back = new ItemStack(Material.REDSTONE_LAMP);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "返回");
        back.setItemMeta(backMeta);
        inv.setItem(45, back);

        // 底部填充
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pmeta = pane.getItemMeta();
        pmeta.setDisplayName(" ");
        pane.setItemMeta(pmeta);
        for (int j = 46; j <= 52; j++) inv.setItem(j, pane);

        // 退出按钮
        ItemStack barrier = new ItemStack(Material.BARRIER);
        ItemMeta bmeta = barrier.getItemMeta();
        bmeta.setDisplayName(ChatColor.RED + "退出");
        barrier.setItemMeta(bmeta);
        inv.setItem(53, barrier);

        player.openInventory(inv);
    }

    public void openAdminMine(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, "我处理的申请");

        int i = 0;
        for (Application a : plugin.getDataManager().listAll()) {
            // Open applications are skipped even if a handler is already set on them.
            if (a.getStatus() == Application.Status.ONGOING) continue;
            // The null check comes first so equals is never called on a missing handler. Matching
            // the viewer's UUID limits the list to applications this admin has closed.
            if (a.getHandler() == null || !a.getHandler().equals(player.getUniqueId())) continue;

            Material mat = a.getStatus() == Application.Status.DONE ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(a.getId());

            List<String> lore = new ArrayList<>();
            String pname = a.getPlayerName() != null ? a.getPlayerName() : a.getPlayer().toString();
            lore.add("玩家: " + pname);
            lore.add("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.getTime())));
            lore.add("内容: " + a.getContent());
            if (a.getHandlerName() != null) lore.add("处理人: " + a.getHandlerName());
            meta.setLore(lore);
            item.setItemMeta(meta);
            inv.setItem(i, item);
            i++;
            if (i >= 54) break;
        }

        // 返回按钮
        ItemStack back = new ItemStack(Material.REDSTONE_LAMP);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "返回");
        back.setItemMeta(backMeta);
        inv.setItem(45, back);

        // 底部填充
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pmeta = pane.getItemMeta();
        pmeta.setDisplayName(" ");
        pane.setItemMeta(pmeta);
        for (int j = 46; j <= 52; j++) inv.setItem(j, pane);

        // 退出按钮
        ItemStack barrier = new ItemStack(Material.BARRIER);
        ItemMeta bmeta = barrier.getItemMeta();
        bmeta.setDisplayName(ChatColor.RED + "退出");
        barrier.setItemMeta(bmeta);
        inv.setItem(53, barrier);

        player.openInventory(inv);
    }
}
