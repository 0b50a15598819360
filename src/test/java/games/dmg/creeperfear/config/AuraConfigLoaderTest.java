/*
 * Loads the shipped config.yml through SnakeYAML into a ConfigurationSection after one text
 * replacement, then checks what AuraConfigLoader reads from it or the exact message it throws.
 */
package games.dmg.creeperfear.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import games.dmg.creeperfear.progress.AuraRank;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.yaml.snakeyaml.Yaml;

class AuraConfigLoaderTest {
    /**
     * Reads src/main/resources rather than the build output; a from text missing from the file
     * would leave the shipped values unchanged.
     */
    private static ConfigurationSection config(String from, String to) throws Exception {
        return new ConfigurationSection(new Yaml().load(
                Files.readString(Path.of("src/main/resources/config.yml")).replace(from, to)));
    }

    @Test
    void loadsTheShippedConfig() throws Exception {
        AuraConfiguration loaded = new AuraConfigLoader().load(config("", ""));
        assertEquals(25, loaded.rules().requirementForCurrentRank(AuraRank.LOCKED));
        assertEquals(3.0, loaded.rules().damageMultiplier(AuraRank.I));
        assertEquals(100, loaded.progressBarTicks());
        assertEquals("Creeper Aura %rank%", loaded.rankUpTitle());
    }

    /**
     * CsvSource trims unquoted spaces, and its quote character is the single quote, so the last
     * row swaps the quoted subtitle for a one-space YAML string.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "I: 25| I: 2.5| progression.requirements.I must be an integer.",
        "VI: 100| VI: 0| Requirement for VI must be a positive integer.",
        "III: 1.5| III: fast| aura.damage-multipliers.III must be a number.",
        "V: 0.5| V: -0.5| Damage multiplier for V must be finite and non-negative.",
        "seconds: 5| seconds: 0| feedback.progress-bar-seconds must be a positive integer.",
        "\"Unlocked!\"| \" \"| feedback.rank-up-subtitle must not be blank."
    })
    void rejectsEachKindOfBadValue(String from, String to, String message) throws Exception {
        ConfigurationSection config = config(from, to);
        // The message is compared exactly, key path included.
        assertEquals(message,
                assertThrows(IllegalArgumentException.class, () -> new AuraConfigLoader().load(config)).getMessage());
    }
}
