// Stand-in for Minecraft's ComponentSerialization: the codec of chat components, as their JSON text form.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.of(
        c -> JsonParser.parseString(Component.Serializer.toJson(c, null)),
        json -> Component.Serializer.fromJson(json.toString(), null));

    private ComponentSerialization() {}
}
