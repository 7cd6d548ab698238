package com.rensatec.proguarded.android.sslpinning;

/**
 * Utility class to encapsulate the match (success/failure) and the rate of the match.
 * <p>
 * The rate ranges from -1 (no match) to 100 (full match).
 */
public final class MatchRatio {

    /** No match found. */
    public static MatchRatio NONE = new MatchRatio(-1);

    /** Best match found. */
    public static MatchRatio FULL = new MatchRatio(100);

    public int ratio = -1;

    /**
     * Creates a ratio clamped to the range -1 (no match) to 100 (full match).
     *
     * @param ratio
     *            the raw match ratio
     */
    public MatchRatio(final int ratio) {
        // Clamps the ratio: -5 becomes -1, 150 becomes 100, and values in between are kept.
        if (ratio < 0) {
            this.ratio = -1;
        } else {
            if (ratio >= 100) {
                this.ratio = 100;
            } else {
                this.ratio = ratio;
            }
        }
    }

    /**
     * Check if this match ratio is the best one possible.
     * <p>
     * The best ratio is 100%.
     *
     * @return true if and only if the match is the best one possible.
     */
    public final boolean isFull() {
        return this.ratio == 100;
    }

    /**
     * Strictly greater: equal ratios are not better, so callers keep the first of two ties.
     */
    public final boolean isBetterThan(final MatchRatio other) {
        return (this.ratio > other.ratio);
    }

    /**
     * Check if this ratio match is partial. <br/>
     * Partial ratio is that one that reaches a percentage from 0% up to, but not including, 100%.
     */
    public final boolean isPartial() {
        // A ratio of 0 still counts as a partial match.
        return this.ratio >= 0 && this.ratio < 100;
    }

}
