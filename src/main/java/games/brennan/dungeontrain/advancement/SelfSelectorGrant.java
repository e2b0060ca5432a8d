package games.brennan.dungeontrain.advancement;

import java.util.function.BooleanSupplier;

/** Granting an advancement to oneself through the {@code /advancement} command; the client says whether the server exposes it. */
public final class SelfSelectorGrant {

    private static volatile BooleanSupplier clientCheck = () -> false;

    private SelfSelectorGrant() {}

    public static void setClientCheck(BooleanSupplier check) {
        clientCheck = check;
    }
}
