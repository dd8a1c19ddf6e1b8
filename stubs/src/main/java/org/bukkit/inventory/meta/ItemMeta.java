// Stand-in for the Bukkit API's ItemMeta: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.ChatColor;

public class ItemMeta {
    private String displayName;
    private List<String> lore = List.of();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gives an empty list when no lore is set, unlike Bukkit, which gives null.
     */
    public List<String> getLore() {
        return lore;
    }

    /**
     * A null list throws here, unlike Bukkit, where null clears the lore.
     */
    public void setLore(List<String> lore) {
        this.lore = List.copyOf(lore);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("\"" + ChatColor.stripColor(displayName) + "\"");
        for (String line : lore) s.append(" | ").append(ChatColor.stripColor(line));
        return s.toString();
    }
}
