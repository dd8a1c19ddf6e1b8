/*
 * Handles /notetools for players only. open and admin open GUI screens, and lookup counts one
 * player's applications by status. done, cancel and reject act on the application an admin last
 * picked through selectForAdmin, so that selection must come first. startApply only marks the
 * player so that their next chat line becomes the application text.
 */
package ns.plugins.notetools;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor {
    private final NoteTools plugin;
    /**
     * Holds one selected application id per admin UUID. Each selection overwrites the last, and
     * nothing here removes an entry.
     */
    private final Map<UUID, String> adminSelected = new ConcurrentHashMap<>();

    public CommandHandler(NoteTools plugin) {
        this.plugin = plugin;
    }

    /**
     * The fee read here is only displayed. The charge uses the config value read again when the
     * chat message arrives.
     */
    public void startApply(Player p) {
        if (!p.hasPermission("notetools.use")) {
            p.sendMessage(ChatColor.RED + "你没有权限使用此命令");
            return;
        }
        double fee = plugin.getConfig().getDouble("fee", 100.0);
        p.sendMessage(ChatColor.GRAY + "请输入申请内容（最多64字），该条聊天将被当做申请处理... 手续费: " + fee);
        plugin.getChatListener().startWaiting(p);
    }

    /**
     * The id is stored even if no such application exists. The handler fields are set only when it
     * does, and whatever handler was recorded before is overwritten.
     */
    public void selectForAdmin(Player admin, String id) {
        adminSelected.put(admin.getUniqueId(), id);
        Application a = plugin.getDataManager().get(id);
        if (a != null) {
            a.setHandler(admin.getUniqueId());
            a.setHandlerName(admin.getName());
        }
    }

    public String getSelected(UUID admin) {
        return adminSelected.get(admin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("仅玩家可用。");
            return true;
        }

        if (args.length == 0) {
            p.sendMessage(ChatColor.AQUA + "使用: /notetools open|admin|lookup");
            return true;
        }

        // Lowercasing lets "DONE" match, and the result also builds the permission node, e.g.
        // "notetools.command.reject".
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "open" -> plugin.getGuiHandler().openMain(p);
            case "admin" -> {
                if (!p.hasPermission("notetools.admin")) {
                    p.sendMessage(ChatColor.RED + "你没有管理员权限");
                    return true;
                }
                plugin.getGuiHandler().openAdminPanel(p);
            }
            case "done", "cancel", "reject" -> {
                if (!p.hasPermission("notetools.command." + sub)) {
                    p.sendMessage(ChatColor.RED + "你没有权限");
                    return true;
                }
                String id = adminSelected.get(p.getUniqueId());
                if (id == null) {
                    p.sendMessage(ChatColor.RED + "你未选中任何申请");
                    return true;
                }
                Application a = plugin.getDataManager().get(id);
                if (a == null) {
                    p.sendMessage(ChatColor.RED + "申请不存在");
                    return true;
                }

                // The status check and the payout or refund run under one lock. If two admins send
                // done for the same application, the second sees DONE and is told it was already
                // handled, so only one gets paid.
                synchronized (a) {
                    if (a.getStatus() != Application.Status.ONGOING) {
                        p.sendMessage(ChatColor.RED + "该申请已处理");
                        return true;
                    }
                    if (sub.equals("done")) {
                        a.setStatus(Application.Status.DONE);
                        a.setHandlerName(p.getName());

                        // 给管理员分发报酬
                        if (plugin.getEconomy() != null) {
                            // Pays the fee stored on the record, not the current config fee.
                            plugin.getEconomy().depositPlayer(p, a.getFee());
                        }

                        p.sendMessage(ChatColor.GREEN + "已标记为已完成，报酬已发放");
                    } else if (sub.equals("cancel")) {
                        // The check above only lets ONGOING through, so in effect this clears the
                        // handler. The admin's selection in adminSelected is kept.
                        a.setHandler(null);
                        a.setHandlerName(null);
                        a.setStatus(Application.Status.ONGOING);
                        p.sendMessage(ChatColor.YELLOW + "已取消处理，状态回到待处理");
                    } else {
                        // reject
                        a.setStatus(Application.Status.REJECT);
                        a.setHandlerName(p.getName());

                        // 退款给申请人
                        if (plugin.getEconomy() != null) {
                            // Goes through the offline player, so the refund works even when the
                            // applicant is not online.
                            plugin.getEconomy().depositPlayer(Bukkit.getOfflinePlayer(a.getPlayer()), a.getFee());
                        }

                        // For example, args ["reject","spam","bot"] gives "spam bot". The reason
                        // is only sent to the admin and is not stored on the application.
                        String reason = args.length > 1 ? joinArgs(args, 1) : "无理由";
                        p.sendMessage(ChatColor.RED + "已驳回: " + reason);
                    }
                }
            }
            case "lookup" -> {
                if (!p.hasPermission("notetools.command.lookup")) {
                    p.sendMessage(ChatColor.RED + "你没有权限");
                    return true;
                }
                if (args.length < 2) {
                    p.sendMessage(ChatColor.YELLOW + "用法: /notetools lookup <玩家名>");
                    return true;
                }
                String target = args[1];
                UUID targetUUID = null;
                // Any exception from the lookup is swallowed, and targetUUID then stays null,
                // which leads to the "not found" message.
                try {
                    targetUUID = Bukkit.getOfflinePlayer(target).getUniqueId();
                } catch (Exception ignored) {
                }
                if (targetUUID == null) {
                    p.sendMessage(ChatColor.RED + "找不到该玩家");
                    return true;
                }
                // Each application is counted by the status it has when the loop reads it.
                int ongoing = 0, done = 0, rej = 0;
                for (Application a : plugin.getDataManager().listByPlayer(targetUUID)) {
                    if (a.getStatus() == Application.Status.ONGOING) ongoing++;
                    if (a.getStatus() == Application.Status.DONE) done++;
                    if (a.getStatus() == Application.Status.REJECT) rej++;
                }
                p.sendMessage(ChatColor.AQUA + "玩家 " + target + " 的申请: 未处理=" + ongoing + " 已完成=" + done + " 已驳回=" + rej);
            }
        }

        // Returns true on every path, including unknown subcommands, which fall through the switch
        // silently, so Bukkit never prints the command's usage text.
        return true;
    }

    /**
     * Joins with single spaces from start onward. A start at or past the end gives an empty
     * string.
     */
    private String joinArgs(String[] args, int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (i > start) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
