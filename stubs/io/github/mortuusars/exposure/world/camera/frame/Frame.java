// Stand-in for the Exposure mod's Frame: what a photograph shows (its exposure id), its type and its photographer.
package io.github.mortuusars.exposure.world.camera.frame;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

public record Frame(ExposureIdentifier identifier, String type, String photographer) {
    public static final Frame EMPTY = new Frame(ExposureIdentifier.EMPTY, "color", "");
    public static final Codec<Frame> CODEC = Codec.of(f -> {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.identifier.id());
        o.addProperty("type", f.type);
        o.addProperty("photographer", f.photographer);
        return o;
    }, j -> new Frame(ExposureIdentifier.id(j.getAsJsonObject().get("id").getAsString()),
        j.getAsJsonObject().get("type").getAsString(), j.getAsJsonObject().get("photographer").getAsString()));

    public Mutable toMutable() { return new Mutable(this); }

    public static final class Mutable {
        private Frame frame;

        private Mutable(Frame frame) { this.frame = frame; }

        public Mutable setIdentifier(ExposureIdentifier identifier) {
            frame = new Frame(identifier, frame.type, frame.photographer);
            return this;
        }

        public Frame toImmutable() { return frame; }
    }
}
