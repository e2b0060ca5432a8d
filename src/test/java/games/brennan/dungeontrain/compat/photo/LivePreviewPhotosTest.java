/*
 * Checks that live preview items are drawn by seed from the photos shared through the test relay,
 * and that the chosen preview's picture is loaded into the world's exposure store. Both waits poll
 * every 50 ms for up to 100 tries, since the pool and the picture arrive after the calls return.
 */
package games.brennan.dungeontrain.compat.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LivePreviewPhotosTest {
    @Test
    void previewsComeFromTheLiveRelayPoolWithTheirPictures() throws Exception {
        // Ana's photo carries a 3 by 2 image encoded as PNG from six zero pixels; Bo's is shared
        // without one.
        TestGame.get().relay().sharePhoto("p1", "Ana", PhotoPngCodec.encode(3, 2, new int[6]));
        TestGame.get().relay().sharePhoto("p2", "Bo");
        ItemStack preview = LivePreviewPhotos.preview(3);
        for (int i = 0; i < 100 && preview.isEmpty(); i++) {
            Thread.sleep(50);
            preview = LivePreviewPhotos.preview(3);
        }
        // The pool lists newest first: seed 3 of two photos is the second, Ana's.
        assertEquals("Ana", SharedPhotos.authorOf(preview));
        // A seed of -2 with two photos lands on index 0, Bo's, so negative seeds still map into
        // the pool.
        assertEquals("Bo", SharedPhotos.authorOf(LivePreviewPhotos.preview(-2)));
        String id = preview.get(Exposure.DataComponents.PHOTOGRAPH_FRAME).identifier().id();
        for (int i = 0; i < 100 && ExposureServer.exposureRepository().load(id).isEmpty(); i++) {
            Thread.sleep(50);
            TestGame.get().tick(1);
        }
        // Width 3 is the width of the image encoded for Ana, so the loaded exposure is her
        // picture.
        assertEquals(3, ExposureServer.exposureRepository().load(id).orElseThrow().width(), "Ana's picture is lent to the world");
    }
}
