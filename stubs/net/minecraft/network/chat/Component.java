// Stand-in for Minecraft's chat Component: text, literal or translatable, with styled siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** The plain text, with translatable parts resolved through the lang file. */
    String getString();

    List<Component> getSiblings();

    Style getStyle();

    MutableComponent copy();

    ComponentContents getContents();

    /** The text as one line of styled runs, as the font lays it out. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        // A component that is not a MutableComponent fails this cast, while the game lays out any
        // component.
        java.util.List<net.minecraft.util.FormattedCharSequence.Run> runs = new java.util.ArrayList<>();
        ((MutableComponent) this).visit(Style.EMPTY, (text, style) -> {
            if (!text.isEmpty()) runs.add(new net.minecraft.util.FormattedCharSequence.Run(text, style));
        });
        return new net.minecraft.util.FormattedCharSequence(runs);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The fallback is not kept: every key the mod sends is in its lang file. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Components as JSON text: {"text"} or {"translate","with"}, with "extra" siblings. */
    final class Serializer {
        private Serializer() {}

        /**
         * The registries argument is unused, and no style (color, formatting, events) is written
         * or read, so styling is lost on a round trip, unlike the game's serializer.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return write(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return read(JsonParser.parseString(json));
        }

        private static JsonObject write(Component component) {
            JsonObject out = new JsonObject();
            if (component.getContents() instanceof TranslatableContents t) {
                out.addProperty("translate", t.getKey());
                JsonArray with = new JsonArray();
                for (Object arg : t.getArgs()) {
                    with.add(arg instanceof Component c ? write(c) : arg instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(arg)));
                }
                out.add("with", with);
            } else {
                out.addProperty("text", ((MutableComponent) component).ownString());
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(c -> extra.add(write(c)));
                out.add("extra", extra);
            }
            return out;
        }

        private static MutableComponent read(JsonElement json) {
            // A JSON array is not accepted as a component here, though the game reads one as a
            // list of parts.
            if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
            JsonObject in = json.getAsJsonObject();
            MutableComponent out;
            if (in.has("translate")) {
                JsonArray with = in.has("with") ? in.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = a.isJsonObject() ? read(a) : a.getAsJsonPrimitive().isNumber() ? a.getAsNumber() : a.getAsString();
                }
                out = Component.translatable(in.get("translate").getAsString(), args);
            } else if (in.has("text")) {
                out = Component.literal(in.get("text").getAsString());
            } else {
                throw new IllegalArgumentException("Not a component: " + json);
            }
            if (in.has("extra")) in.getAsJsonArray("extra").forEach(e -> out.append(read(e)));
            return out;
        }
    }
}
