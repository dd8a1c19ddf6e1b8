// Stand-in for the Bukkit API's item types: only those NoteTools' menus use.
package org.bukkit;

public enum Material {
    LIGHT_BLUE_CONCRETE, WHITE_CONCRETE, LIME_CONCRETE, RED_CONCRETE, YELLOW_CONCRETE, GREEN_CONCRETE,
    BLUE_CONCRETE, BLACK_STAINED_GLASS_PANE, BARRIER, REDSTONE_LAMP
}
