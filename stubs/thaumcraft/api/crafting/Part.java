// Stand-in for Thaumcraft's Part (thaumcraft.api.crafting.Part): one cell of a blueprint: what must stand there (source) and what it becomes (target). Each may be a Block, an IBlockState, an ItemStack of a block, "AIR", or null (any / leave alone).
package thaumcraft.api.crafting;

public class Part {
    private final Object source;
    private final Object target;

    public Part(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    public Object getSource() {
        return source;
    }

    public Object getTarget() {
        return target;
    }
}
