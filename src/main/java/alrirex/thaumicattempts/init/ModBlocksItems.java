/*
 * Creates and registers the mod's items when Forge fires the item registry event, then keeps them
 * in the public static fields for other code to use. Five items get their names through named(),
 * which sets the registry name, translation key and creative tab; the other two are taken as
 * built. The fields stay null until the event has run.
 */
package alrirex.thaumicattempts.init;

import net.minecraft.item.Item;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.items.ItemAnomalyCompass;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.item.ItemParadoxCore;
import alrirex.thaumicattempts.world.item.ItemRiftAmethyst;

/** The mod's items, filled when the item registry event registers them. */
@Mod.EventBusSubscriber(modid = "thaumicattempts")
public final class ModBlocksItems {
    public static Item RIFT_AMETIST;
    public static Item PARADOX_CORE;
    public static Item INTERCEPTOR_STONE;
    public static Item RIFT_EMBER;
    public static Item RIFT_BRILIANT;
    public static Item STORAGE_BELL;
    public static Item ANOMALY_COMPASS;

    private ModBlocksItems() {
    }

    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        // Each string is the item's registry id, so changing one, even to fix a spelling such as
        // rift_ametist, makes it a different item.
        RIFT_AMETIST = named(new ItemRiftAmethyst(), "rift_ametist");
        PARADOX_CORE = named(new ItemParadoxCore(), "paradox_core");
        RIFT_EMBER = named(new Item(), "rift_ember");
        RIFT_BRILIANT = named(new Item(), "rift_briliant");
        STORAGE_BELL = named(new Item(), "storage_bell");
        // These two name themselves.
        INTERCEPTOR_STONE = new ItemInterceptorStone();
        ANOMALY_COMPASS = new ItemAnomalyCompass();
        event.getRegistry().registerAll(RIFT_AMETIST, PARADOX_CORE, RIFT_EMBER, RIFT_BRILIANT, STORAGE_BELL,
                INTERCEPTOR_STONE, ANOMALY_COMPASS);
    }

    /** Gives an item that names nothing itself the registry name, key and tab the blocks use. */
    private static Item named(Item item, String name) {
        // For "rift_ember" this gives the registry name thaumicattempts:rift_ember and the
        // translation key thaumicattempts.rift_ember.
        item.setRegistryName("thaumicattempts", name);
        item.func_77655_b("thaumicattempts." + name);
        item.func_77637_a(ThaumicAttempts.CREATIVE_TAB);
        return item;
    }
}
