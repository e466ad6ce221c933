package alrirex.thaumicattempts.api;

/**
 * Depth class of a flux anomaly. Saved as an ordinal by EntityClosedAnomaly, where a missing tag
 * reads as 0, so SURFACE must stay first and the order must not change.
 */
public enum FluxAnomalyTier {
    SURFACE,
    SHALLOW,
    DEEP,
    LABORATORY,
    ARCHIVE,
    MONOLITH
}
