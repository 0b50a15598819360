/*
 * Ordered aura ranks from LOCKED up to VI; next() moves up one rank and stays at VI.
 */
package games.dmg.creeperfear.progress;

public enum AuraRank {
    LOCKED,
    I,
    II,
    III,
    IV,
    V,
    VI;

    public boolean isUnlocked() {
        return this != LOCKED;
    }

    public boolean isMaximum() {
        return this == VI;
    }

    public AuraRank next() {
        if (isMaximum()) {
            return VI;
        }
        return values()[ordinal() + 1];
    }
}
