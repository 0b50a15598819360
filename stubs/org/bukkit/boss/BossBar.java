// Stand-in for the Bukkit server API: a boss bar; each change is shown to its players as a line.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Bukkit draws a boss bar on screen; this stub instead sends every change to its players as a chat
 * line.
 */
public final class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player player) {
        players.add(player);
        player.sendMessage("boss bar shown: " + title);
    }

    public void setTitle(String newTitle) {
        if (!newTitle.equals(title)) {
            title = newTitle;
            show("boss bar title: " + title);
        }
    }

    public void setProgress(double newProgress) {
        if (newProgress < 0 || newProgress > 1) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        }
        if (newProgress != progress) {
            progress = newProgress;
            show("boss bar progress: " + Math.round(progress * 100) + "%");
        }
    }

    public void setVisible(boolean newVisible) {
        if (newVisible != visible) {
            visible = newVisible;
            show(visible ? "boss bar shown: " + title : "boss bar hidden");
        }
    }

    public void removeAll() {
        show("boss bar removed");
        players.clear();
    }

    private void show(String change) {
        players.forEach(player -> player.sendMessage(change));
    }
}
