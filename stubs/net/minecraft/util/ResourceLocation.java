// Stand-in for Minecraft's ResourceLocation (net.minecraft.util.ResourceLocation): a lower-cased "domain:path" pair with value equality.
package net.minecraft.util;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String domain, path;

    public ResourceLocation(String name) {
        int i = name.indexOf(':');
        // Nothing before the colon gives an empty domain here, while vanilla keeps minecraft, as
        // it does when there is no colon.
        this.domain = (i < 0 ? "minecraft" : name.substring(0, i)).toLowerCase();
        this.path = (i < 0 ? name : name.substring(i + 1)).toLowerCase();
    }
    public ResourceLocation(String domain, String path) { this.domain = domain.toLowerCase(); this.path = path.toLowerCase(); }

    public String getNamespace() { return domain; }
    public String getPath() { return path; }
    @Override public String toString() { return domain + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation && toString().equals(o.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
