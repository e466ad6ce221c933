// Stand-in for Thaumcraft's FocusEngine (thaumcraft.api.casters.FocusEngine): the colour of each registered focus element, by key.
package thaumcraft.api.casters;

import java.util.HashMap;
import java.util.Map;

public class FocusEngine {
    private static final Map<String, Integer> elementColors = new HashMap<>();

    static {
        registerElement("thaumcraft.FIRE", 0xFF5A01);
        registerElement("thaumcraft.FROST", 0x3CD4FC);
        registerElement("thaumcraft.AIR", 0xFFFF7E);
        registerElement("thaumcraft.EARTH", 0x56C000);
        registerElement("thaumcraft.FLUX", 0x800080);
        registerElement("thaumcraft.HEAL", 0xDE0005);
    }

    public static void registerElement(String key, int color) {
        elementColors.put(key, color);
    }

    /** White for an unknown key. */
    public static int getElementColor(String key) {
        Integer color = elementColors.get(key);
        return color == null ? 0xFFFFFF : color;
    }
}
