// Stand-in for Mojang's authlib PropertyMap: a profile's signed properties (its skin textures), by name.
package com.mojang.authlib.properties;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, String> {
}
