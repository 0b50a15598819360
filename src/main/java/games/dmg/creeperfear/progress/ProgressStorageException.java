/*
 * Unchecked wrapper for database failures that keeps the underlying cause attached.
 */
package games.dmg.creeperfear.progress;

public final class ProgressStorageException extends RuntimeException {
    public ProgressStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
