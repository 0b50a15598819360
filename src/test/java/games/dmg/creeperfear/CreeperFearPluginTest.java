/*
 * Runs the plugin end to end: each test starts a Server rooted in a temporary folder, loads the
 * built classes into it, feeds it text lines such as joins, kills, blasts, explosions and
 * commands, and waits for what it prints. One output buffer and the seen offset make expectations
 * ordered, because play searches only from where the previous match's line ended, so text printed
 * earlier cannot satisfy a later expectation. editConfig must run before start when a change is
 * needed at load time, since it copies the built config.yml only when none exists yet.
 */
package games.dmg.creeperfear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each feature, through the plug-in as the stand-in server loads it and plays its lines. */
class CreeperFearPluginTest {
    @TempDir
    Path root;
    /**
     * Collects everything printed during one test, across restarts too, because start reuses this
     * same buffer.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    /**
     * Offset in output just after the line that held the last matched text; play begins each
     * search here.
     */
    private int seen;

    private void start() throws Exception {
        server = new Server(root, new PrintStream(output, true, StandardCharsets.UTF_8));
        // Loads from the build output, so the plugin must be compiled into target/classes before
        // these tests run.
        server.load(Path.of("target/classes"));
    }

    private Path config() {
        return root.resolve("plugins/CreeperFear/config.yml");
    }

    private void editConfig(String from, String to) throws Exception {
        // Before the first start there is no saved file, so the built default is copied in to give
        // the replace some text; after start, the plugin's own saved file is edited instead.
        if (!Files.exists(config())) {
            Files.createDirectories(config().getParent());
            Files.copy(Path.of("target/classes/config.yml"), config());
        }
        // A from text that does not occur leaves the file unchanged without failing.
        Files.writeString(config(), Files.readString(config()).replace(from, to));
    }

    /** Plays the lines, then runs the server's tasks until each expected text has been printed, each on a later line. */
    private void play(String lines, String... expected) throws Exception {
        lines.lines().forEach(server::line);
        // Ten seconds in nanoseconds, shared by all the expected texts of one call, not given to
        // each.
        long deadline = System.nanoTime() + 10_000_000_000L;
        for (String text : expected) {
            while (output.toString(StandardCharsets.UTF_8).indexOf(text, seen) < 0) {
                // On failure the whole output is printed, so the missing text can be looked for by
                // eye.
                assertTrue(System.nanoTime() < deadline, () -> "No '" + text + "' in:\n" + output);
                server.getScheduler().runNext(20);
            }
            String printed = output.toString(StandardCharsets.UTF_8);
            // Moves seen to the newline that ends the matched line, so two equal expected texts
            // need two printed lines.
            seen = printed.indexOf('\n', printed.indexOf(text, seen));
        }
    }

    /** Steve online, stored at the given rank. */
    private void steveAt(String rank) throws Exception {
        // Waits for the boss bar, so the kill has been recorded before the rank command looks
        // Steve up.
        play("join Steve\nkill Steve", "boss bar shown");
        play("/creeperaura rank Steve " + rank, "Updated Steve");
    }

    @AfterEach
    void stop() {
        // Runs after every test, passed or failed.
        server.line("stop");
    }

    @Test
    void enableSavesConfigAndProgressOutlivesRestart() throws Exception {
        start();
        assertTrue(Files.exists(config()));
        // One kill out of the 25 the shipped config needs for leaving Locked.
        play("join Steve\nkill Steve", "Locked — 1 / 25");
        server.line("stop");
        // A second start on the same root must read the stored kill back.
        start();
        play("join Steve\nSteve: /creeperaura progress", "to Steve: Creeper Aura Locked — 1/25 current-tier kills");
    }

    @Test
    void creeperKillsEarnProgressAndRankUpWithTitle() throws Exception {
        editConfig("I: 25", "I: 2");
        start();
        play("join Steve\nkill Steve\nkill Steve arrow",
                "Locked — 1 / 2", "to Steve: title: Creeper Aura I / Unlocked!", "Creeper Aura I — 0 / 100");
    }

    @Test
    void creeperBlastEarnsProgress() throws Exception {
        start();
        // Taking blast damage counts as progress, just as a kill does: 1 of 25.
        play("join Steve\nblast Steve 4", "Steve takes 4.0 damage.", "boss bar shown: Creeper Aura: Locked — 1 / 25");
    }

    @Test
    void auraScalesBlastDamageAndVICancelsIt() throws Exception {
        start();
        steveAt("I");
        play("blast Steve 10", "Steve takes 30.0 damage.");
        play("/creeperaura rank Steve VI", "Updated Steve");
        play("blast Steve 10", "The blast is cancelled");
    }

    @Test
    void explosionsNearAnAuraHolderBreakNoBlocks() throws Exception {
        start();
        steveAt("locked");
        // With Steve still Locked the explosion is left as it is.
        play("explode 5 0 0 40", "breaks 40 blocks, yield 1.0.");
        play("/creeperaura rank Steve I", "Updated Steve");
        // Once he holds I, the nearby explosion is emptied while the far one breaks all 40 blocks.
        play("explode 5 0 0 40\nexplode 500 0 0 40", "breaks 0 blocks, yield 0.0.", "breaks 40 blocks, yield 1.0.");
    }

    @Test
    void joinLoadsStoredProgress() throws Exception {
        start();
        steveAt("I");
        server.line("stop");
        start();
        // The stored rank shows twice: in the progress reply and in the tripled blast damage.
        play("join Steve\nSteve: /creeperaura progress", "Creeper Aura I — 0/100");
        play("blast Steve 10", "Steve takes 30.0 damage.");
    }

    @Test
    void progressForOneselfAndConsoleToldToNameAPlayer() throws Exception {
        start();
        // The console's reply is expected before Steve's, although his command is played first.
        play("join Steve\nSteve: /creeperaura progress\n/creeperaura progress",
                "Use /creeperaura progress <player> from the console.",
                "to Steve: Creeper Aura Locked — 0/25 current-tier kills; 25 remaining.");
    }

    @Test
    void progressOfANamedPlayer() throws Exception {
        start();
        play("join Steve\nkill Steve", "boss bar shown");
        // The lower-case name still finds Steve.
        play("/creeperaura progress steve\n/creeperaura progress Nobody",
                "Steve: Creeper Aura Locked — 1/25", "No stored Creeper Aura player named Nobody.");
    }

    @Test
    void setAddAndRankChangeStoredProgressAndBadValuesAreRejected() throws Exception {
        start();
        steveAt("II");
        play("/creeperaura set Steve 5", "Creeper Aura II — 5/100");
        play("/creeperaura add Steve 3", "Creeper Aura II — 8/100");
        // 8 − 9 would be −1, so the add is refused, and both rejected values leave 8 in place.
        play("/creeperaura set Steve abc\n/creeperaura add Steve -9\n/creeperaura progress Steve",
                "Invalid value: abc.", "outside the allowed range", "Steve: Creeper Aura II — 8/100");
    }

    @Test
    void thresholdSavesConfigAndReloadAppliesOrRejectsTheFile() throws Exception {
        start();
        steveAt("I");
        // The new II requirement shows at once as the goal of Steve's current rank I.
        play("/creeperaura threshold II 7\n/creeperaura progress Steve", "Set the II requirement to 7.", "I — 0/7");
        assertTrue(Files.readString(config()).contains("II: 7"));
        editConfig("II: 7", "II: 9");
        play("/creeperaura reload\n/creeperaura progress Steve", "configuration reloaded", "I — 0/9");
        editConfig("II: 9", "II: many");
        // A bad file is rejected whole, so the goal stays 9.
        play("/creeperaura reload\n/creeperaura progress Steve",
                "Configuration rejected: progression.requirements.II must be an integer.", "I — 0/9");
    }

    @Test
    void tabCompletionOffersWhatThePermissionsAllow() throws Exception {
        start();
        // Without op Alex is offered only progress, and nothing after rank.
        play("join Alex\ntab Alex /creeperaura \ntab Alex /creeperaura rank Alex ",
                "Alex is offered: progress\n", "Alex is offered: \n");
        // The trailing newline in each expected text makes the whole offered list match, not only
        // its start.
        play("op Alex\ntab Alex /creeperaura \ntab Alex /creeperaura threshold \ntab Alex /creeperaura set A",
                "Alex is offered: progress, set, add, rank, threshold, reload\n",
                "Alex is offered: I, II, III, IV, V, VI\n", "Alex is offered: Alex\n");
    }

    @Test
    void playerWithoutAdminPermissionIsRefused() throws Exception {
        start();
        play("join Alex\nAlex: /creeperaura progress Alex\nAlex: /creeperaura set Alex 5\nAlex: /creeperaura reload");
        // split with limit −1 keeps trailing empty pieces, so pieces minus one counts refusals:
        // all three commands are refused.
        assertEquals(3, output.toString(StandardCharsets.UTF_8)
                .split("to Alex: You do not have permission to do that.", -1).length - 1);
    }
}
