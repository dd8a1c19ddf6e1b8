// Stand-in for Vault's Economy with an in-memory economy plug-in behind it: balances by player UUID.
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    /** Refused, leaving the balance as it is, when the player hasn't got the amount. */
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        // In Vault this returns an EconomyResponse; this stub returns nothing.
        if (has(player, amount)) balances.merge(player.getUniqueId(), -amount, Double::sum);
    }

    public void depositPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getUniqueId(), amount, Double::sum);
    }
}
