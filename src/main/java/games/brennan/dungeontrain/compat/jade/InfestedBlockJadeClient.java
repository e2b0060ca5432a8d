package games.brennan.dungeontrain.compat.jade;

import snownee.jade.api.IWailaClientRegistration;

/** Jade's client hooks for infested blocks: none are added, so Jade names them as it does any block. */
final class InfestedBlockJadeClient {

    private InfestedBlockJadeClient() {
    }

    static void register(IWailaClientRegistration registration) {
    }
}
