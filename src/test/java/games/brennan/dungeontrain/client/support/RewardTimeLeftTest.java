/*
 * Checks how RewardTimeLeft turns an end time and a current time into a kind with a count, or a
 * tomorrow or date kind, judged by calendar day in a given zone. It also checks which translation
 * key each count kind maps to.
 */
package games.brennan.dungeontrain.client.support;

import static games.brennan.dungeontrain.client.support.RewardTimeLeft.Kind.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;

class RewardTimeLeftTest {

    private static final ZoneId UTC = ZoneOffset.UTC;
    private static final long HOUR = 3_600_000L;

    /**
     * Builds an end time ms after a fixed now of 1,000,000 ms, in UTC; left(59_999) is thus 59.999
     * s away.
     */
    private static RewardTimeLeft.Left left(long ms) {
        return RewardTimeLeft.of(1_000_000L + ms, 1_000_000L, UTC);
    }

    @Test
    void countKindsUnderADay() {
        // Zero time left, or an end already 5 s past, still reports one second: the count never
        // drops below 1.
        assertEquals(new RewardTimeLeft.Left(SECONDS, 1), left(0));
        assertEquals(new RewardTimeLeft.Left(SECONDS, 1), left(-5_000)); // already over
        // Counts round down. 59,999 ms is 59 seconds, and 60,000 ms is the first value that
        // becomes 1 minute.
        assertEquals(new RewardTimeLeft.Left(SECONDS, 59), left(59_999));
        assertEquals(new RewardTimeLeft.Left(MINUTES, 1), left(60_000));
        assertEquals(new RewardTimeLeft.Left(MINUTES, 59), left(HOUR - 1));
        assertEquals(new RewardTimeLeft.Left(HOURS, 1), left(HOUR));
        // The last millisecond under a day still counts as 23 hours, so counts cover only the
        // first 24 hours.
        assertEquals(new RewardTimeLeft.Left(HOURS, 23), left(24 * HOUR - 1));
    }

    @Test
    void tomorrowOrDateByCalendarDayInZone() {
        // Now is 23:00 UTC on 10 March, and 24 hours later is 23:00 on 11 March, the next calendar
        // day.
        long now = Instant.parse("2024-03-10T23:00:00Z").toEpochMilli();
        assertEquals(TOMORROW, RewardTimeLeft.of(now + 24 * HOUR, now, UTC).kind());
        // ends 12 March in UTC (a date) but 11 -> 12 March at UTC+2 (tomorrow)
        assertEquals(DATE, RewardTimeLeft.of(now + 25 * HOUR, now, UTC).kind());
        assertEquals(TOMORROW, RewardTimeLeft.of(now + 25 * HOUR, now, ZoneOffset.ofHours(2)).kind());
    }

    @Test
    void countKeyOnlyForCountKinds() {
        assertEquals("gui.dungeontrain.rewards.status.on_for_seconds", RewardTimeLeft.countKey(SECONDS));
        assertEquals("gui.dungeontrain.rewards.status.on_for_minutes", RewardTimeLeft.countKey(MINUTES));
        assertEquals("gui.dungeontrain.rewards.status.on_for_hours", RewardTimeLeft.countKey(HOURS));
        // Only the three count kinds have a key; TOMORROW and DATE give null.
        assertNull(RewardTimeLeft.countKey(TOMORROW));
        assertNull(RewardTimeLeft.countKey(DATE));
    }
}
