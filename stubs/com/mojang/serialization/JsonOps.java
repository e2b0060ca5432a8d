// Stand-in for Mojang's DataFixerUpper JsonOps: the JSON format codecs encode to and decode from.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
