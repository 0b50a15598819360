// Stand-in for the Minecraft server and its Bukkit Server API: loads one plug-in jar, plays the game
// from lines read on standard input, and prints what the console and each player see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final Path root;
    private final PrintStream out;
    private final World world = new World();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> everyonePermissions = new HashSet<>();
    private final Set<String> operators = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;
    private volatile boolean running = true;

    /** A server whose plug-ins keep their data under root/plugins, printing to out. */
    public Server(Path root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Starts with the plug-in jar given, in the current folder, until `stop` or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load(Path.of(args[0]));
        Thread reader = new Thread(() -> server.read(
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))));
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            try {
                server.scheduler.runNext(50);
            } catch (RuntimeException exception) {
                server.print("A task failed: " + exception);
            }
        }
    }

    /** Reads plugin.yml from the jar (or classes folder), makes the plug-in and enables it. */
    @SuppressWarnings("unchecked")
    public void load(Path jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream input = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(input);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, settings) ->
                commands.put(label, new PluginCommand((String) settings.get("usage"))));
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((permission, settings) -> {
            if (Boolean.TRUE.equals(settings.get("default"))) {
                everyonePermissions.add(permission);
            }
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, root.resolve("plugins").resolve(name).toFile(), logger(name));
        try {
            plugin.onEnable();
        } catch (RuntimeException exception) {
            print("Could not enable " + name + ", so it stays disabled: " + exception);
            pluginManager = new PluginManager();
            commands.clear();
            plugin = null;
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private void read(BufferedReader input) {
        try {
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                String text = line;
                String trimmed = line.trim();
                if (trimmed.matches("wait \\d+")) {
                    Thread.sleep(Long.parseLong(trimmed.substring(5)) * 50);
                } else {
                    CompletableFuture.runAsync(() -> line(text), task -> scheduler.runTask(plugin, task)).join();
                }
            }
        } catch (IOException | InterruptedException exception) {
            print("Could not read input: " + exception);
        }
        scheduler.runTask(plugin, () -> line("stop"));
    }

    /** Plays one line of the game side; runs on the main thread. */
    public void line(String text) {
        String[] words = text.trim().split("\\s+");
        String commandLine = text.substring(text.indexOf('/') + 1);
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(new Player(world, words[1], words.length > 4 ? location(words, 2) : new Location(0, 0, 0)));
                case "quit" -> quit(player(words[1]));
                case "op" -> {
                    operators.add(words[1].toLowerCase());
                    print(words[1] + " is now an operator.");
                }
                case "tab" -> tab(player(words[1]), commandLine);
                case "kill" -> kill(player(words[1]), words.length > 2 ? words[2] : "melee");
                case "blast" -> blast(player(words[1]), Double.parseDouble(words[2]));
                case "explode" -> explode(location(words, 1), Integer.parseInt(words[4]));
                case "stop" -> stop();
                default -> {
                    if (words[0].startsWith("/")) {
                        command(console, commandLine);
                    } else if (words[0].endsWith(":") && words[1].startsWith("/")) {
                        command(player(words[0].substring(0, words[0].length() - 1)), commandLine);
                    } else {
                        print("Unknown line: " + text);
                    }
                }
            }
        } catch (RuntimeException exception) {
            print("Could not play '" + text + "': " + exception);
        }
    }

    private Location location(String[] words, int from) {
        return new Location(
                Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private Player player(String name) {
        return world.getPlayers().stream()
                .filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private void join(Player player) {
        world.getPlayers().add(player);
        print(player.getName() + " joined the game.");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        world.getPlayers().remove(player);
        print(player.getName() + " left the game.");
    }

    private void command(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        // Only the labels from plugin.yml are known here, while Bukkit also accepts each command's
        // aliases and the plug-in-name prefix form, /plugin:label.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return;
        }
        // The executor runs with no permission check, while Bukkit first tests the command's
        // plugin.yml permission and refuses a sender that lacks it.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(Player player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        List<String> offered = command == null
                ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        print(player.getName() + " is offered: " + String.join(", ", offered));
    }

    private void kill(Player player, String weapon) {
        Creeper creeper = new Creeper(world, player.getLocation());
        switch (weapon) {
            case "melee" -> creeper.setKiller(player);
            case "arrow" -> creeper.setLastDamageCause(
                    new EntityDamageByEntityEvent(new Projectile(player), creeper, DamageCause.PROJECTILE, 20));
            case "wolf" -> creeper.setLastDamageCause(new EntityDamageByEntityEvent(
                    new Tameable(world, player.getLocation(), true, player), creeper, DamageCause.ENTITY_ATTACK, 20));
            default -> throw new IllegalArgumentException("the weapon is melee, arrow or wolf");
        }
        print(player.getName() + " kills a creeper (" + weapon + ").");
        pluginManager.callEvent(new EntityDeathEvent(creeper));
    }

    private void blast(Player player, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(
                new Creeper(world, player.getLocation()), player, DamageCause.ENTITY_EXPLOSION, damage);
        pluginManager.callEvent(event);
        print(event.isCancelled()
                ? "The blast is cancelled: " + player.getName() + " takes no damage."
                : player.getName() + " takes " + event.getDamage() + " damage.");
    }

    private void explode(Location location, int blocks) {
        EntityExplodeEvent event = new EntityExplodeEvent(
                new Creeper(world, location), new ArrayList<>(Collections.nCopies(blocks, location)), 1);
        pluginManager.callEvent(event);
        print(event.isCancelled()
                ? "The explosion is cancelled."
                : "The explosion breaks " + event.blockList().size() + " blocks, yield " + event.getYield() + ".");
    }

    private void stop() {
        if (plugin != null) {
            plugin.onDisable();
        }
        running = false;
        print("Server stopped.");
    }

    /** Whether the player by this name has the permission: operators have all, others the plugin.yml defaults. */
    public boolean permits(String name, String permission) {
        // Operators pass every check here, and for other players only a plugin.yml default of true
        // counts; Bukkit denies operators a permission whose default is false and grants a "not
        // op" default to non-operators.
        return operators.contains(name.toLowerCase()) || everyonePermissions.contains(permission);
    }

    /** Prints what the console or a player sees, without colour codes. */
    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<Player> getOnlinePlayers() {
        // This hands out the world's own list, which joins and quits change in place, whereas
        // Bukkit gives a read-only view.
        return world.getPlayers();
    }

    public Player getPlayer(UUID playerId) {
        return world.getPlayers().stream()
                .filter(player -> player.getUniqueId().equals(playerId))
                .findFirst()
                .orElse(null);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
