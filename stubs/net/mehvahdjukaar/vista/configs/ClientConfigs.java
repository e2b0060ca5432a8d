// Stand-in for the Vista mod's ClientConfigs: its "use ffmpeg" setting.
package net.mehvahdjukaar.vista.configs;

public final class ClientConfigs {
    /** A setting's value. */
    public static final class Value<T> {
        private T value;

        Value(T value) { this.value = value; }
    }

    /** The config spec, through which a value is set by code. */
    public static final class Spec {
        public <T> void manuallySetValue(Value<T> setting, T value) { setting.value = value; }
    }

    public static final Spec SPEC = new Spec();
    public static final Value<Boolean> ENABLE_FFMPEG = new Value<>(true);

    private ClientConfigs() {}

    public static boolean canUseFFmpeg() { return ENABLE_FFMPEG.value; }
}
