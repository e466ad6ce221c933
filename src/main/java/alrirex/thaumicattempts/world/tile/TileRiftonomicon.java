package alrirex.thaumicattempts.world.tile;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.NonNullList;
import net.minecraftforge.common.util.Constants;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import thaumcraft.api.items.ItemsTC;

/**
 * The Riftonomicon's slots, driven by the C2S_Riftonomicon* clicks: alchemy slots holding one
 * primordial pearl each, a creation core with four sample slots that research can run on, and
 * navigation rune slots. Slot numbers out of range do nothing, and every remove returns a stack,
 * empty when there was nothing to give.
 */
public class TileRiftonomicon extends TileEntity implements IAnimatable {
    public static final int ALCHEMY_SLOTS = 4;
    public static final int SAMPLE_SLOTS = 4;
    public static final int RUNE_SLOTS = 4;

    private final AnimationFactory factory = new AnimationFactory(this);
    private final NonNullList<ItemStack> pearls = NonNullList.func_191197_a(ALCHEMY_SLOTS, ItemStack.field_190927_a);
    private final NonNullList<ItemStack> samples = NonNullList.func_191197_a(SAMPLE_SLOTS, ItemStack.field_190927_a);
    private final NonNullList<ItemStack> runes = NonNullList.func_191197_a(RUNE_SLOTS, ItemStack.field_190927_a);
    private ItemStack core = ItemStack.field_190927_a;
    /** Bit i set: research runs on sample slot i. */
    private int research;

    /** Takes one primordial pearl from the main hand into an empty slot. */
    public boolean tryInsertAlchemyPearl(int slot, EntityPlayer player) {
        ItemStack held = player.func_184614_ca();
        if (!isEmptySlot(pearls, slot) || held.func_190926_b() || held.func_77973_b() != ItemsTC.primordialPearl) return false;
        pearls.set(slot, takeOne(held));
        markDirtyAndSync();
        return true;
    }

    public ItemStack removeAlchemyPearl(int slot) {
        return take(pearls, slot);
    }

    /** Takes one of the main-hand item as the core, if no core is in. */
    public boolean insertCreationCore(EntityPlayer player) {
        ItemStack held = player.func_184614_ca();
        if (!core.func_190926_b() || held.func_190926_b()) return false;
        core = takeOne(held);
        markDirtyAndSync();
        return true;
    }

    /** Research needs the core, so taking it out stops research on every sample. */
    public ItemStack removeCreationCore() {
        ItemStack result = core;
        if (result.func_190926_b()) return ItemStack.field_190927_a;
        core = ItemStack.field_190927_a;
        research = 0;
        markDirtyAndSync();
        return result;
    }

    /** Takes one of the main-hand item into an empty sample slot. */
    public boolean insertCreationSample(int slot, EntityPlayer player) {
        ItemStack held = player.func_184614_ca();
        if (!isEmptySlot(samples, slot) || held.func_190926_b()) return false;
        samples.set(slot, takeOne(held));
        markDirtyAndSync();
        return true;
    }

    /** Research on the slot ends with its sample. */
    public ItemStack removeCreationSample(int slot) {
        if (slot >= 0 && slot < SAMPLE_SLOTS) research &= ~(1 << slot);
        return take(samples, slot);
    }

    /** Needs a sample in the slot and a core in; returns whether research now runs there. */
    public boolean startCreationResearch(int slot) {
        if (slot < 0 || slot >= SAMPLE_SLOTS || samples.get(slot).func_190926_b() || core.func_190926_b()) return false;
        if ((research & (1 << slot)) == 0) {
            research |= 1 << slot;
            markDirtyAndSync();
        }
        return true;
    }

    /** Ends research on the slot; true when it was running. */
    public boolean stopCreationResearchAndCheck(int slot) {
        if (slot < 0 || slot >= SAMPLE_SLOTS || (research & (1 << slot)) == 0) return false;
        research &= ~(1 << slot);
        markDirtyAndSync();
        return true;
    }

    public ItemStack removeNavigationRune(int slot) {
        return take(runes, slot);
    }

    /**
     * This program has no portal to open: it only answers whether the slot holds a rune to navigate
     * by, and changes nothing.
     */
    public boolean openNearestPortalForNavigationRune(int slot, EntityPlayer player) {
        return slot >= 0 && slot < RUNE_SLOTS && !runes.get(slot).func_190926_b();
    }

    private static boolean isEmptySlot(NonNullList<ItemStack> slots, int slot) {
        return slot >= 0 && slot < slots.size() && slots.get(slot).func_190926_b();
    }

    /** A one-item copy of held; held shrinks by one. */
    private static ItemStack takeOne(ItemStack held) {
        ItemStack one = held.func_77946_l();
        one.func_190920_e(1);
        held.func_190918_g(1);
        return one;
    }

    private ItemStack take(NonNullList<ItemStack> slots, int slot) {
        if (slot < 0 || slot >= slots.size() || slots.get(slot).func_190926_b()) return ItemStack.field_190927_a;
        ItemStack result = slots.get(slot);
        slots.set(slot, ItemStack.field_190927_a);
        markDirtyAndSync();
        return result;
    }

    private void markDirtyAndSync() {
        func_70296_d();
        if (field_145850_b != null) {
            IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74782_a("AlchemyPearls", writeSlots(pearls));
        compound.func_74782_a("CreationSamples", writeSlots(samples));
        compound.func_74782_a("NavigationRunes", writeSlots(runes));
        if (!core.func_190926_b()) compound.func_74782_a("CreationCore", core.func_77955_b(new NBTTagCompound()));
        compound.func_74768_a("CreationResearch", research);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        readSlots(compound.func_150295_c("AlchemyPearls", Constants.NBT.TAG_COMPOUND), pearls);
        readSlots(compound.func_150295_c("CreationSamples", Constants.NBT.TAG_COMPOUND), samples);
        readSlots(compound.func_150295_c("NavigationRunes", Constants.NBT.TAG_COMPOUND), runes);
        core = compound.func_74764_b("CreationCore")
                ? new ItemStack(compound.func_74775_l("CreationCore")) : ItemStack.field_190927_a;
        // Bits past the sample slots are dropped.
        research = compound.func_74762_e("CreationResearch") & ((1 << SAMPLE_SLOTS) - 1);
    }

    /** Empty slots are not written; a slot missing from the list reads back empty. */
    private static NBTTagList writeSlots(NonNullList<ItemStack> slots) {
        NBTTagList list = new NBTTagList();
        for (int slot = 0; slot < slots.size(); slot++) {
            if (slots.get(slot).func_190926_b()) continue;
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74774_a("Slot", (byte) slot);
            slots.get(slot).func_77955_b(tag);
            list.func_74742_a(tag);
        }
        return list;
    }

    private static void readSlots(NBTTagList list, NonNullList<ItemStack> slots) {
        for (int slot = 0; slot < slots.size(); slot++) slots.set(slot, ItemStack.field_190927_a);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            int slot = tag.func_74771_c("Slot") & 255;
            if (slot < slots.size()) slots.set(slot, new ItemStack(tag));
        }
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        return func_189515_b(new NBTTagCompound());
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        func_145839_a(packet.func_148857_g());
    }

    @Override
    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "riftonomicon_controller", 0.0F, this::animationPredicate));
    }

    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event) {
        event.getController().setAnimation(new AnimationBuilder().addAnimation("idle", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }
}
