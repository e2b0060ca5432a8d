// Stand-in for Minecraft's ClientLanguage: the lang strings of the given language codes, read from the resource packs.
package net.minecraft.client.resources.language;

import java.util.List;
import java.util.Map;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClientLanguage extends Language {
    private ClientLanguage(Map<String, String> strings) {
        super(strings);
    }

    public static ClientLanguage loadFrom(ResourceManager resources, List<String> codes, boolean rightToLeft) {
        return new ClientLanguage(read(resources, codes));
    }
}
