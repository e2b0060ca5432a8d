/*
 * Checks that MobBreakContext.run marks only its own thread as in a mob break while the action
 * runs, returns the action's result, and clears the mark even when the action throws.
 */
package games.brennan.dungeontrain.train;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.jupiter.api.Test;

class MobBreakContextTest {

    @Test
    void runSetsFlagOnlyOnThisThreadForTheAction() throws Exception {
        AtomicBoolean inside = new AtomicBoolean();
        AtomicBoolean otherThread = new AtomicBoolean(true);
        assertFalse(MobBreakContext.run(() -> {
            inside.set(MobBreakContext.isActive());
            // A second thread reads the flag while the first is still inside run, and it must see
            // false.
            Thread t = new Thread(() -> otherThread.set(MobBreakContext.isActive()));
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return false;
        }));
        assertTrue(inside.get());
        assertFalse(otherThread.get());
        assertFalse(MobBreakContext.isActive());
    }

    @Test
    void flagIsClearedWhenTheActionThrows() {
        // The exception reaches the caller unchanged.
        assertThrows(IllegalStateException.class, () -> MobBreakContext.run(() -> {
            throw new IllegalStateException();
        }));
        assertFalse(MobBreakContext.isActive());
    }
}
