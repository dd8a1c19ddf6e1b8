// Stand-in for the Bukkit API's InventoryClickEvent: a click on a slot of the menu a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final InventoryView view;
    private final Player player;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Player player, int rawSlot) {
        this.view = view;
        this.player = player;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getWhoClicked() {
        return player;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        // Reads only the top menu, so a raw slot in the player's own inventory gives null here,
        // unlike Bukkit.
        return view.getTopInventory().getItem(rawSlot);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
