/*
 * Counts the live pipeline's work from several threads behind one lock and turns each window into
 * a single log line. Callers record events through the synchronized counting methods. drain copies
 * every counter into a Snapshot and zeroes them while holding the same lock. format joins that
 * Snapshot with a Context of current readings, and cpuPercent turns two cumulative CPU-time
 * readings into a percentage for that Context.
 */
package games.brennan.dungeontrain.client.live;

import java.time.Duration;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** Counts the live pipeline's work over one perf window and formats the window's line. */
final class LivePerfWindow {

    /** What happened in one window: counts and total nanoseconds. */
    record Snapshot(int frames, long frameNs, int grabs, long grabNs, int grabSkips, int encoded, int encodedStale,
                    int decoded, long decodeNs, int decoderRuns, int stalls, int uploads, long uploadNs,
                    int audioRendered, int audioMirrored, int audioDecoded, int audioStalls, int audioBlocked) {}

    /** What the window is read against. */
    record Context(boolean streaming, @Nullable String size, @Nullable Double encoderCpu, int decodingSessions,
                   int decodeWidth, @Nullable Double decoderCpu, int fps, @Nullable Audio audio) {}

    /** The audio mirror: sources mixed and bytes sent to the twin. */
    record Audio(int sources, long twinBytes) {}

    /**
     * Counts since the last drain; they restart every window, so an int only has to hold one
     * window's events.
     */
    private int frames, grabs, grabSkips, encoded, encodedStale, decoded, decoderRuns, stalls, uploads;
    private int audioRendered, audioMirrored, audioDecoded, audioStalls, audioBlocked;
    private long frameNs, grabNs, decodeNs, uploadNs;

    synchronized void frame(long ns) { frames++; frameNs += ns; }
    synchronized void grab(long ns) { grabs++; grabNs += ns; }
    synchronized void grabSkipped() { grabSkips++; }
    synchronized void encoderWrote(boolean fresh) { if (fresh) encoded++; else encodedStale++; }
    synchronized void decoded(long ns) { decoded++; decodeNs += ns; }
    synchronized void decoderRun() { decoderRuns++; }
    synchronized void stall() { stalls++; }
    synchronized void upload(long ns) { uploads++; uploadNs += ns; }
    synchronized void audioRendered(long ns) { audioRendered++; }
    synchronized void audioMirrored() { audioMirrored++; }
    synchronized void audioDecoded(long ns) { audioDecoded++; }
    synchronized void audioStall() { audioStalls++; }
    synchronized void audioBlocked() { audioBlocked++; }

    /** The window's counts; the counting starts over. */
    synchronized Snapshot drain() {
        Snapshot s = new Snapshot(frames, frameNs, grabs, grabNs, grabSkips, encoded, encodedStale, decoded, decodeNs,
                decoderRuns, stalls, uploads, uploadNs, audioRendered, audioMirrored, audioDecoded, audioStalls, audioBlocked);
        // Zeroed while holding the lock used for the read above, so each concurrent increment
        // falls wholly into this window or the next.
        frames = grabs = grabSkips = encoded = encodedStale = decoded = decoderRuns = stalls = uploads = 0;
        audioRendered = audioMirrored = audioDecoded = audioStalls = audioBlocked = 0;
        frameNs = grabNs = decodeNs = uploadNs = 0L;
        return s;
    }

    /** CPU use in percent of one core between two readings over {@code wallNs}; null when unknown. */
    @Nullable
    static Double cpuPercent(@Nullable Duration last, @Nullable Duration now, long wallNs) {
        if (last == null || now == null || wallNs <= 0L) return null;
        // Measured against one core: 500 ms of CPU time over a 1 s wall window gives 50.0, and
        // several busy cores can push the result past 100.
        return (now.toNanos() - last.toNanos()) * 100.0 / wallNs;
    }

    static String format(Snapshot w, Context c) {
        StringBuilder b = new StringBuilder("[perf] ");
        // The line reads like "[perf] not streaming | frames 60 avg 4.20ms fps 60 | grab …", with
        // sections always in the same order.
        b.append(c.streaming() ? "streaming " + (c.size() == null ? "-" : c.size()) : "not streaming");
        b.append(" | frames ").append(w.frames()).append(" avg ").append(ms(w.frameNs(), w.frames()));
        b.append(" fps ").append(c.fps());
        b.append(" | grab ").append(w.grabs()).append(" avg ").append(ms(w.grabNs(), w.grabs()))
                .append(" skipped ").append(w.grabSkips());
        b.append(" | enc ").append(w.encoded()).append(" stale ").append(w.encodedStale())
                .append(" cpu ").append(pct(c.encoderCpu()));
        b.append(" | dec sessions ").append(c.decodingSessions()).append(" w ").append(c.decodeWidth())
                .append(" frames ").append(w.decoded()).append(" avg ").append(ms(w.decodeNs(), w.decoded()))
                .append(" runs ").append(w.decoderRuns()).append(" stalls ").append(w.stalls())
                .append(" cpu ").append(pct(c.decoderCpu()));
        b.append(" | upload ").append(w.uploads()).append(" avg ").append(ms(w.uploadNs(), w.uploads()));
        b.append(" | audio ");
        // Without an audio context only "off" is printed, but the window's audio counts are still
        // appended after it.
        if (c.audio() == null) {
            b.append("off");
        } else {
            b.append("sources ").append(c.audio().sources()).append(" twin ").append(c.audio().twinBytes()).append("B");
        }
        b.append(" rendered ").append(w.audioRendered()).append(" mirrored ").append(w.audioMirrored())
                .append(" decoded ").append(w.audioDecoded()).append(" stalls ").append(w.audioStalls())
                .append(" blocked ").append(w.audioBlocked());
        return b.toString();
    }

    private static String ms(long ns, int n) {
        // Mean per event in milliseconds: 3 frames totalling 12,600,000 ns print 4.20ms. The dash
        // avoids dividing by zero, and Locale.ROOT keeps the decimal point a dot.
        return n == 0 ? "-" : String.format(Locale.ROOT, "%.2fms", ns / 1e6 / n);
    }

    private static String pct(@Nullable Double p) {
        // No reading prints a dash; 12.345 prints 12.3%.
        return p == null ? "-" : String.format(Locale.ROOT, "%.1f%%", p);
    }
}
