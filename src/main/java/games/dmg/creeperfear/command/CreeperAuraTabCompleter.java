/*
 * Suggests /creeperaura arguments, offering only words the sender has permission to use. The
 * argument count selects the position. The first word gets subcommand names, and the second gets
 * rank names for threshold or online player names for progress and the edit subcommands. The third
 * word gets rank names only after rank. Matching is a case-insensitive prefix test, and
 * suggestions keep the candidates' own spelling.
 */
package games.dmg.creeperfear.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class CreeperAuraTabCompleter implements TabCompleter {
    private static final List<String> ALL_RANKS = List.of("locked", "I", "II", "III", "IV", "V", "VI");
    private static final List<String> CONFIGURABLE_RANKS = ALL_RANKS.subList(1, ALL_RANKS.size());

    private final Server server;

    public CreeperAuraTabCompleter(final Server server) {
        this.server = server;
    }

    @Override
    public List<String> onTabComplete(
            final @NotNull CommandSender sender,
            final @NotNull Command command,
            final @NotNull String label,
            final @NotNull String[] args) {
        if (args.length == 3 && args[0].equalsIgnoreCase("rank")
                && sender.hasPermission("creeperfear.admin.modify")) {
            return matching(ALL_RANKS, args[2]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("threshold")
                && sender.hasPermission("creeperfear.admin.configure")) {
            return matching(CONFIGURABLE_RANKS, args[1]);
        }
        // Only online names are offered, even though the command itself looks players up among
        // stored records.
        if (args.length == 2 && completesPlayer(sender, args[0])) {
            final List<String> playerNames = server.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .toList();
            return matching(playerNames, args[1]);
        }
        // Every other position, such as the third argument of set or add, gets an empty list.
        if (args.length != 1) {
            return List.of();
        }

        final List<String> suggestions = new ArrayList<>();
        // "progress" is offered under either permission, since the command accepts both its
        // own-record and named forms.
        if (sender.hasPermission("creeperfear.progress")
                || sender.hasPermission("creeperfear.admin.inspect")) {
            suggestions.add("progress");
        }
        if (sender.hasPermission("creeperfear.admin.modify")) {
            suggestions.add("set");
            suggestions.add("add");
            suggestions.add("rank");
        }
        if (sender.hasPermission("creeperfear.admin.configure")) {
            suggestions.add("threshold");
            suggestions.add("reload");
        }
        return matching(suggestions, args[0]);
    }

    private boolean completesPlayer(final CommandSender sender, final String subcommand) {
        if (subcommand.equalsIgnoreCase("progress")) {
            return sender.hasPermission("creeperfear.admin.inspect");
        }
        return (subcommand.equalsIgnoreCase("set")
                || subcommand.equalsIgnoreCase("add")
                || subcommand.equalsIgnoreCase("rank"))
                && sender.hasPermission("creeperfear.admin.modify");
    }

    private List<String> matching(final List<String> candidates, final String input) {
        // For example, input "Th" becomes "th" and matches "threshold". Empty input matches every
        // candidate.
        final String prefix = input.toLowerCase(Locale.ROOT);
        return candidates.stream()
                .filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(prefix))
                .toList();
    }
}
