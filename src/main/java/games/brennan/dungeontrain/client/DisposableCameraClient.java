package games.brennan.dungeontrain.client;

/**
 * The disposable camera's item predicate for its printing state. The camera item is not part of
 * this source, so there is no item to give it to.
 */
public final class DisposableCameraClient {

    private DisposableCameraClient() {}

    public static void registerPrintingPredicate() {
    }
}
