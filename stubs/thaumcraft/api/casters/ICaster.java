// Stand-in for Thaumcraft's ICaster (thaumcraft.api.casters.ICaster): marks an item as a caster (gauntlet).
package thaumcraft.api.casters;

public interface ICaster {
}
