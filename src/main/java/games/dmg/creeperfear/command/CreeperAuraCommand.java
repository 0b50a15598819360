/*
 * Handles /creeperaura. reload and threshold change the configuration, progress shows the caller's
 * own or a named player's record, and set, add and rank edit a stored player. Each branch checks
 * its own permission before doing any work. Storage calls return futures whose callbacks go
 * through runMain before touching senders, players or the feedback display. reportFailure unwraps
 * CompletionException so that validation errors reach the sender as plain text, while other
 * failures are logged. onCommand returns false only for argument shapes it does not recognise,
 * which lets Bukkit print the command's usage.
 */
package games.dmg.creeperfear.command;

import games.dmg.creeperfear.config.AuraConfigurationManager;
import games.dmg.creeperfear.feedback.ProgressFeedback;
import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;
import games.dmg.creeperfear.progress.ProgressService;

import java.util.concurrent.CompletionException;
import java.util.function.UnaryOperator;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class CreeperAuraCommand implements CommandExecutor {
    private final JavaPlugin plugin;
    private final ProgressService progressService;
    private final ProgressMessages messages;
    private final ProgressMutations mutations;
    private final ProgressFeedback feedback;
    private final AuraConfigurationManager configurationManager;

    public CreeperAuraCommand(
            final JavaPlugin plugin,
            final ProgressService progressService,
            final ProgressMessages messages,
            final ProgressMutations mutations,
            final ProgressFeedback feedback,
            final AuraConfigurationManager configurationManager) {
        this.plugin = plugin;
        this.progressService = progressService;
        this.messages = messages;
        this.mutations = mutations;
        this.feedback = feedback;
        this.configurationManager = configurationManager;
    }

    @Override
    public boolean onCommand(
            final CommandSender sender,
            final Command command,
            final String label,
            final String[] args) {
        // Matching is case-insensitive but needs the exact argument count. For example, "reload
        // now" falls through and returns false.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!require(sender, "creeperfear.admin.configure")) {
                return true;
            }
            // The message of any RuntimeException from reload is shown to the sender, so the
            // manager's validation text reaches the admin.
            try {
                configurationManager.reload();
                sender.sendMessage(ChatColor.GREEN + "Creeper Aura configuration reloaded.");
            } catch (final RuntimeException exception) {
                sender.sendMessage(ChatColor.RED + "Configuration rejected: " + exception.getMessage());
            }
            return true;
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("threshold")) {
            if (!require(sender, "creeperfear.admin.configure")) {
                return true;
            }
            try {
                // valueOf needs the exact constant name, so "locked" and "iv" work after
                // upper-casing. An unknown rank and a non-numeric number both throw
                // IllegalArgumentException, because NumberFormatException is a subclass, and both
                // land in the catch below.
                final AuraRank rank = AuraRank.valueOf(args[1].toUpperCase());
                final int points = Integer.parseInt(args[2]);
                configurationManager.setThreshold(rank, points);
                sender.sendMessage(ChatColor.GREEN + "Set the " + rank + " requirement to " + points + ".");
            } catch (final IllegalArgumentException exception) {
                sender.sendMessage(ChatColor.RED + "Threshold rejected: " + exception.getMessage());
            }
            return true;
        }
        // With no name, progress needs creeperfear.progress. With a name, it needs
        // creeperfear.admin.inspect.
        if (args.length == 1 && args[0].equalsIgnoreCase("progress")) {
            return showSelf(sender);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("progress")) {
            if (!require(sender, "creeperfear.admin.inspect")) {
                return true;
            }
            inspect(sender, args[1]);
            return true;
        }
        if (args.length == 3 && isMutation(args[0])) {
            if (!require(sender, "creeperfear.admin.modify")) {
                return true;
            }
            // Lower-cased so that the switch in mutate also matches input such as "SET".
            mutate(sender, args[0].toLowerCase(), args[1], args[2]);
            return true;
        }
        return false;
    }

    private boolean showSelf(final CommandSender sender) {
        if (!require(sender, "creeperfear.progress")) {
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Use /creeperaura progress <player> from the console.");
            return true;
        }

        // Looks the record up by UUID. If nothing is stored yet, the player is shown LOCKED with 0
        // kills instead of an error.
        progressService.find(player.getUniqueId()).whenComplete((stored, failure) -> runMain(() -> {
            if (failure != null) {
                reportFailure(sender, failure);
                return;
            }
            final PlayerProgress progress = stored
                    .orElseGet(
                            () -> new PlayerProgress(
                                    player.getUniqueId(),
                                    player.getName(),
                                    AuraRank.LOCKED,
                                    0));
            sender.sendMessage(ChatColor.GREEN + messages.describe(progress));
        }));
        return true;
    }

    private void inspect(final CommandSender sender, final String playerName) {
        // The lookup is by stored name, so players who are offline can be inspected too.
        progressService.findByName(playerName).whenComplete((stored, failure) -> runMain(() -> {
            if (failure != null) {
                reportFailure(sender, failure);
                return;
            }
            if (stored.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "No stored Creeper Aura player named " + playerName + ".");
                return;
            }
            // orElseThrow cannot throw here, because the empty case returned above.
            final PlayerProgress progress = stored.orElseThrow();
            sender.sendMessage(
                    ChatColor.GREEN + progress.lastKnownName() + ": " + messages.describe(progress));
        }));
    }

    private void mutate(
            final CommandSender sender,
            final String operation,
            final String playerName,
            final String value) {
        final UnaryOperator<PlayerProgress> mutation;
        // The value is parsed before updateByName is called, so a malformed value is rejected
        // without any storage call. The lambda only captures the parsed number.
        try {
            mutation = switch (operation) {
                case "set" -> {
                    final int progress = Integer.parseInt(value);
                    yield current -> mutations.set(current, progress);
                }
                case "add" -> {
                    final int adjustment = Integer.parseInt(value);
                    // Range checks in ProgressMutations, such as negative totals or overflow, run
                    // only when updateByName applies this operator.
                    yield current -> mutations.add(current, adjustment);
                }
                case "rank" -> {
                    final AuraRank rank = AuraRank.valueOf(value.toUpperCase());
                    yield current -> mutations.rank(current, rank);
                }
                // onCommand only calls mutate with set, add or rank, so this branch is not reached
                // from there.
                default -> throw new IllegalArgumentException("Unknown operation.");
            };
        } catch (final IllegalArgumentException exception) {
            // The same message is used whichever parse failed, and it echoes the raw value.
            sender.sendMessage(ChatColor.RED + "Invalid value: " + value + ".");
            return;
        }

        progressService.updateByName(playerName, mutation).whenComplete((change, failure) -> runMain(() -> {
            if (failure != null) {
                reportFailure(sender, failure);
                return;
            }
            if (change.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "No stored Creeper Aura player named " + playerName + ".");
                return;
            }

            // The change carries both states. The log line below records them, for example "I/40
            // -> I/50" after add 10.
            final ProgressService.ProgressChange applied = change.orElseThrow();
            final PlayerProgress after = applied.after();
            sender.sendMessage(
                    ChatColor.GREEN + "Updated " + after.lastKnownName() + ": " + messages.describe(after));
            plugin.getLogger().info(
                    "Creeper Aura admin change by "
                            + sender.getName()
                            + " for "
                            + after.lastKnownName()
                            + " ("
                            + after.playerId()
                            + "): "
                            + applied.before().rank()
                            + "/"
                            + applied.before().tierKills()
                            + " -> "
                            + after.rank()
                            + "/"
                            + after.tierKills());

            // Only a player who is online gets the display refreshed with the new state. An
            // offline target just has the stored change.
            final Player online = plugin.getServer().getPlayer(after.playerId());
            if (online != null) {
                feedback.refreshIfVisible(online, after);
            }
        }));
    }

    private boolean require(final CommandSender sender, final String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage(ChatColor.RED + "You do not have permission to do that.");
        return false;
    }

    private boolean isMutation(final String value) {
        return value.equalsIgnoreCase("set")
                || value.equalsIgnoreCase("add")
                || value.equalsIgnoreCase("rank");
    }

    /**
     * Schedules the action on the server's main thread for a later tick, because a future may
     * complete on another thread and Bukkit calls such as sendMessage and getPlayer belong on the
     * main thread.
     */
    private void runMain(final Runnable action) {
        plugin.getServer().getScheduler().runTask(plugin, action);
    }

    private void reportFailure(final CommandSender sender, final Throwable failure) {
        // Unwraps a single CompletionException layer to reach the exception the storage work
        // actually threw.
        final Throwable cause = failure instanceof CompletionException
                && failure.getCause() != null
                ? failure.getCause()
                : failure;
        // An IllegalArgumentException is treated as a user error and shown verbatim. Anything else
        // is logged with its stack trace, and the sender only sees a generic message.
        if (cause instanceof IllegalArgumentException) {
            sender.sendMessage(ChatColor.RED + cause.getMessage());
            return;
        }
        plugin.getLogger().log(Level.SEVERE, "Creeper Aura command failed", cause);
        sender.sendMessage(ChatColor.RED + "Creeper Aura progress is temporarily unavailable.");
    }
}
