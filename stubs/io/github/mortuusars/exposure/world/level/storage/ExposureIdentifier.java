// Stand-in for the Exposure mod's ExposureIdentifier: the id under which a photograph's pixels are kept.
package io.github.mortuusars.exposure.world.level.storage;

public record ExposureIdentifier(String id) {
    public static final ExposureIdentifier EMPTY = new ExposureIdentifier("");

    public static ExposureIdentifier id(String id) { return new ExposureIdentifier(id); }
}
