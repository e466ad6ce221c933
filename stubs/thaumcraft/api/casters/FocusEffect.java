// Stand-in for Thaumcraft's FocusEffect (thaumcraft.api.casters.FocusEffect): one effect node of a focus, known by its key (e.g. "thaumcraft.FIRE").
package thaumcraft.api.casters;

public class FocusEffect {
    private final String key;

    public FocusEffect(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
