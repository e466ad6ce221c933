// Stand-in for Forge's OreDictionary (net.minecraftforge.oredict.OreDictionary): only the any-metadata wildcard.
package net.minecraftforge.oredict;

public class OreDictionary {
    public static final int WILDCARD_VALUE = 32767;
}
