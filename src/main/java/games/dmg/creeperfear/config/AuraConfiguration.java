/*
 * Holds the result of one parse: aura rules, bar duration in ticks and rank-up texts.
 */
package games.dmg.creeperfear.config;

import games.dmg.creeperfear.aura.AuraRules;

public record AuraConfiguration(AuraRules rules, long progressBarTicks, String rankUpTitle, String rankUpSubtitle) {
}
