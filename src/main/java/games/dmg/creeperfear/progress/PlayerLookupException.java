/*
 * Unchecked error raised when a player name matches several stored players.
 */
package games.dmg.creeperfear.progress;

public final class PlayerLookupException extends IllegalArgumentException {
    public PlayerLookupException(String message) {
        super(message);
    }
}
