// Stand-in for Thaumcraft's ItemsTC (thaumcraft.api.items.ItemsTC): the Thaumcraft items the mod names.
package thaumcraft.api.items;

import net.minecraft.item.Item;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import thaumcraft.common.items.ItemCaster;
import thaumcraft.common.items.ItemGoggles;
import thaumcraft.common.items.ItemSalisMundus;
import thaumcraft.common.items.ItemTC;
import thaumcraft.common.items.ItemThaumometer;

public class ItemsTC {
    /** Metadata picks the curiosity. */
    public static final Item curio = new ItemTC("curio");
    /** Damage counts the pearl's uses. */
    public static final Item primordialPearl = new ItemTC("primordial_pearl");
    public static final Item seals = new ItemTC("seal");
    public static final Item thaumometer = new ItemThaumometer();
    public static final Item goggles = new ItemGoggles();
    public static final Item salisMundus = new ItemSalisMundus();
    public static final Item casterBasic = new ItemCaster();

    static {
        // Thaumcraft registers its own items; here that happens when the class loads.
        ForgeRegistries.ITEMS.registerAll(curio, primordialPearl, seals, thaumometer, goggles, salisMundus, casterBasic);
    }
}
