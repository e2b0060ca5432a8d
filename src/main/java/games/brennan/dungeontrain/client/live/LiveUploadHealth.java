package games.brennan.dungeontrain.client.live;

/** How the stream's uploads keep up with the media they carry. */
public final class LiveUploadHealth {

    private LiveUploadHealth() {}

    /**
     * A window of uploads: how many were measured, the share of the media's duration spent uploading it, and the
     * measured upload speed (0 when unknown).
     */
    public record Snapshot(int samples, double utilisation, int throughputKbps) {}
}
