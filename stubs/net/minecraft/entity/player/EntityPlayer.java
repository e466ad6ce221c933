// Stand-in for Minecraft's EntityPlayer: a named player with an inventory (hands map to the selected hotbar slot and
// the off-hand slot), capabilities, and chat/status messages recorded in lists tests can read.
package net.minecraft.entity.player;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

import java.util.ArrayList;
import java.util.List;

public class EntityPlayer extends EntityLivingBase {
    /** FML's player tick events wrap the update. */
    @Override public void func_70071_h_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.TickEvent.PlayerTickEvent(net.minecraftforge.fml.common.gameevent.TickEvent.Phase.START, this));
        super.func_70071_h_();
        onLivingUpdate();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.TickEvent.PlayerTickEvent(net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END, this));
    }
    /** As the player lives on: its stacks get their inventory update, and it picks up the items it touches. */
    protected void onLivingUpdate() {
        inventory.decrementAnimations();
        if (world.isRemote) return;
        // Only dropped items are touched here, on the server only and whatever the player's
        // health, while Minecraft's player touches every live entity nearby, provided it is alive
        // and not spectating.
        for (EntityItem item : world.func_72872_a(EntityItem.class, func_174813_aQ().grow(1.0D, 0.5D, 1.0D))) item.onCollideWithPlayer(this);
    }
    public final InventoryPlayer field_71071_by, inventory;
    public final PlayerCapabilities field_71075_bZ, capabilities;
    public final Container field_71069_bz = new Container();
    public final List<ITextComponent> chatMessages = new ArrayList<>(), statusMessages = new ArrayList<>();
    private final String name;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
        this.field_71071_by = this.inventory = new InventoryPlayer(this);
        this.field_71075_bZ = this.capabilities = new PlayerCapabilities();
    }

    public String getName() { return name; }
    /**
     * The height is fixed here, while Minecraft lowers it for sneaking, sleeping and elytra
     * flight.
     */
    @Override public float getEyeHeight() { return 1.62F; }
    @Override public ItemStack func_184586_b(EnumHand hand) { return hand == EnumHand.MAIN_HAND ? inventory.getCurrentItem() : inventory.offHandInventory.get(0); }
    @Override public void func_184611_a(EnumHand hand, ItemStack stack) {
        if (hand == EnumHand.MAIN_HAND) inventory.mainInventory.set(inventory.currentItem, stack);
        else inventory.offHandInventory.set(0, stack);
    }
    /**
     * Only the capability is checked here, while Minecraft also allows the edit when the stack's
     * CanPlaceOn or CanDestroy rules permit it.
     */
    public boolean func_175151_a(BlockPos pos, EnumFacing face, ItemStack stack) { return capabilities.allowEdit; }
    @Override public void func_145747_a(ITextComponent message) { chatMessages.add(message); }
    public void func_146105_b(ITextComponent message, boolean actionBar) { statusMessages.add(message); }
    public void sendStatusMessage(ITextComponent message, boolean actionBar) { func_146105_b(message, actionBar); }

    /** Throws the stack from eye height; null when empty. */
    public EntityItem func_71019_a(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) return null;
        EntityItem item = new EntityItem(world, posX, posY + getEyeHeight() - 0.3D, posZ, stack);
        item.func_174867_a(40);
        world.spawnEntity(item);
        return item;
    }
    public EntityItem dropItem(ItemStack stack, boolean traceItem) { return func_71019_a(stack, traceItem); }

    @Override protected void func_70088_a() {}
    @Override protected void func_70014_b(NBTTagCompound tag) {}
    @Override protected void func_70037_a(NBTTagCompound tag) {}
}
