package games.brennan.dungeontrain.portal;

/** Plain version of the mod's portal carriages: which end of a portal a carriage is, the way in or the way out. */
public enum PortalCarriageRole {
    ENTRY,
    EXIT
}
