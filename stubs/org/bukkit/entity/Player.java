// Stand-in for the Bukkit server API: a player; what reaches the player is printed with the name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public final class Player extends Entity implements CommandSender {
    private final String name;

    public Player(World world, String name, Location location) {
        // The id an offline-mode server gives a name, so it stays the same across restarts.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), world, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return getWorld().getPlayers().contains(this);
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().permits(name, permission);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("to " + name + ": " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("title: " + title + " / " + subtitle);
    }
}
