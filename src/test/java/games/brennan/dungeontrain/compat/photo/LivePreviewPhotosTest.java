package games.brennan.dungeontrain.compat.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LivePreviewPhotosTest {
    @Test
    void previewsComeFromTheLiveRelayPool() throws InterruptedException {
        TestGame.get().relay().sharePhoto("p1", "Ana");
        TestGame.get().relay().sharePhoto("p2", "Bo");
        ItemStack preview = LivePreviewPhotos.preview(3);
        for (int i = 0; i < 100 && preview.isEmpty(); i++) {
            Thread.sleep(50);
            preview = LivePreviewPhotos.preview(3);
        }
        // The pool lists newest first: seed 3 of two photos is the second, Ana's.
        assertEquals("Ana", SharedPhotos.authorOf(preview));
        assertEquals("Bo", SharedPhotos.authorOf(LivePreviewPhotos.preview(-2)));
    }
}
