/*
 * Finds the player to credit for a creeper's death. It tries Bukkit's own killer first, then the
 * entity behind the last damage, which may be a player, a projectile fired by a player, or the
 * player who owns a tamed animal. Anything else, including damage not caused by an entity, gives
 * no player.
 */
package games.dmg.creeperfear.listener;

import java.util.Optional;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public final class CreeperKillAttributor {
    private CreeperKillAttributor() {
    }

    public static Optional<Player> findPlayer(Creeper creeper) {
        Player bukkitKiller = creeper.getKiller();
        if (bukkitKiller != null) {
            return Optional.of(bukkitKiller);
        }

        if (creeper.getLastDamageCause() instanceof EntityDamageByEntityEvent damageEvent) {
            return playerResponsibleFor(damageEvent.getDamager());
        }
        return Optional.empty();
    }

    private static Optional<Player> playerResponsibleFor(Entity damager) {
        if (damager instanceof Player player) {
            return Optional.of(player);
        }
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shootingPlayer) {
            return Optional.of(shootingPlayer);
        }
        // An owner that is not a Player object gets no credit.
        if (damager instanceof Tameable tameable
                && tameable.isTamed()
                && tameable.getOwner() instanceof Player ownerPlayer) {
            return Optional.of(ownerPlayer);
        }
        return Optional.empty();
    }
}
