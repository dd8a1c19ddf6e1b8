// Stand-in for the Bukkit API's Player: an online player of the stand-in Server, who prints what they see.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final boolean op;
    /** What the player has been told, colours stripped. */
    public final List<String> messages = new ArrayList<>();
    private InventoryView openMenu;

    public Player(Server server, String name, boolean op) {
        super(Server.offlineId(name), name);
        this.server = server;
        this.op = op;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    @Override
    public void sendMessage(String message) {
        Server.tell(getName(), messages, message);
    }

    public void openInventory(Inventory menu) {
        openMenu = new InventoryView(menu);
        System.out.println("[" + getName() + "] menu \"" + menu.getTitle() + "\"");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null) System.out.println("    " + slot + ": " + menu.getItem(slot));
        }
    }

    public void closeInventory() {
        if (openMenu != null) System.out.println("[" + getName() + "] menu closed");
        openMenu = null;
    }

    /**
     * Gives null before any menu is opened and after closeInventory in this stub, unlike Bukkit,
     * which then returns the player's own inventory view.
     */
    public InventoryView getOpenInventory() {
        return openMenu;
    }
}
