// Stand-in for Minecraft's Advancement: its display (absent for hidden ones) and its criteria by name.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

/**
 * Only the display and criteria are kept here; Minecraft's Advancement record also holds the
 * parent, rewards, requirements and name.
 */
public record Advancement(Optional<DisplayInfo> display, Map<String, Criterion<?>> criteria) {
}
