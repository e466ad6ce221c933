// Stand-in for Minecraft's Entity: position/motion/size with a bounding box, id and UUID, data manager, Forge's entity
// data tag, NBT (writeToNBT/readFromNBT around writeEntityToNBT/readEntityFromNBT) and death by setDead.
// Fields named both ways (posX/field_70165_t, ...) are set together by the stand-in.
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    public World field_70170_p, world;
    public double field_70165_t, field_70163_u, field_70161_v, posX, posY, posZ;
    public double field_70169_q, field_70167_r, field_70166_s;
    public double field_70142_S, field_70137_T, field_70136_U, lastTickPosX, lastTickPosY, lastTickPosZ;
    public double field_70159_w, field_70181_x, field_70179_y, motionX, motionY, motionZ;
    public float rotationYaw, rotationPitch, field_70143_R;
    /** The yaw's SRG name; setRotation keeps the two in step. */
    public float field_70177_z;
    public void setRotation(float yaw, float pitch) { rotationYaw = field_70177_z = yaw; rotationPitch = pitch; }
    public float field_70130_N = 0.6F, field_70131_O = 1.8F, width = 0.6F, height = 1.8F;
    public boolean field_70128_L, isDead, field_70145_X, noClip, field_70133_I;
    protected boolean isImmuneToFire;
    public int field_70173_aa, ticksExisted;
    protected final Random field_70146_Z = new Random();
    protected final EntityDataManager field_70180_af;
    private final int entityId = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private AxisAlignedBB box = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    private NBTTagCompound customData;
    private boolean noGravity, silent, invulnerable, sneaking;

    public Entity(World world) {
        setWorld(world);
        field_70180_af = new EntityDataManager(this);
        func_70088_a();
    }

    protected abstract void func_70088_a();
    protected abstract void func_70037_a(NBTTagCompound tag);
    protected abstract void func_70014_b(NBTTagCompound tag);

    public void setWorld(World world) { this.field_70170_p = this.world = world; }
    public int func_145782_y() { return entityId; }
    public UUID func_110124_au() { return uuid; }
    public UUID getUniqueID() { return func_110124_au(); }
    public void setUniqueId(UUID id) { uuid = id; }
    public EntityDataManager getDataManager() { return field_70180_af; }
    public NBTTagCompound getEntityData() { if (customData == null) customData = new NBTTagCompound(); return customData; }

    // --- position and size ---
    public void func_70107_b(double x, double y, double z) {
        field_70165_t = posX = x;
        field_70163_u = posY = y;
        field_70161_v = posZ = z;
        float w = width / 2.0F;
        func_174826_a(new AxisAlignedBB(x - w, y, z - w, x + w, y + height, z + w));
    }
    public void setPosition(double x, double y, double z) { func_70107_b(x, y, z); }
    /**
     * The box is re-centred on the position on every call here, while Minecraft rebuilds it only
     * when the size changes, usually growing from the box's minimum corner.
     */
    protected void func_70105_a(float w, float h) {
        field_70130_N = width = w;
        field_70131_O = height = h;
        setPosition(posX, posY, posZ);
    }
    public AxisAlignedBB func_174813_aQ() { return box; }
    public void func_174826_a(AxisAlignedBB box) { this.box = box; }
    public BlockPos func_180425_c() { return new BlockPos(this); }
    public BlockPos getPosition() { return func_180425_c(); }
    public Vec3d func_174791_d() { return new Vec3d(posX, posY, posZ); }
    public float getEyeHeight() { return height * 0.85F; }
    /**
     * The partial tick is ignored here, while Minecraft interpolates from the previous position
     * when it is not 1.
     */
    public Vec3d func_174824_e(float partialTicks) { return new Vec3d(posX, posY + getEyeHeight(), posZ); }
    public Vec3d getPositionEyes(float partialTicks) { return func_174824_e(partialTicks); }
    public Vec3d func_70040_Z() {
        double yaw = Math.toRadians(-rotationYaw) - Math.PI, pitch = Math.toRadians(-rotationPitch);
        double c = -Math.cos(pitch);
        return new Vec3d(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }
    public Vec3d getLookVec() { return func_70040_Z(); }
    /**
     * The partial tick is ignored here, while Minecraft interpolates the previous rotation when it
     * is not 1.
     */
    public Vec3d func_70676_i(float partialTicks) { return getLookVec(); }
    public EnumFacing func_174811_aO() { return EnumFacing.func_176731_b(MathHelper.floor(rotationYaw * 4.0F / 360.0F + 0.5D) & 3); }
    /** Blocks along the look direction, up to distance. */
    public RayTraceResult rayTrace(double distance, float partialTicks) {
        Vec3d eye = getPositionEyes(partialTicks);
        return world.rayTraceBlocks(eye, eye.add(getLookVec().scale(distance)), false, false, true);
    }
    public double func_70092_e(double x, double y, double z) { double dx = posX - x, dy = posY - y, dz = posZ - z; return dx * dx + dy * dy + dz * dz; }
    public double getDistanceSq(double x, double y, double z) { return func_70092_e(x, y, z); }
    public double func_70068_e(Entity e) { return getDistanceSq(e.posX, e.posY, e.posZ); }
    public double getDistanceSq(Entity e) { return func_70068_e(e); }
    public double func_174831_c(BlockPos p) { return p.distanceSq(posX, posY, posZ); }
    public double getDistanceSq(BlockPos p) { return func_174831_c(p); }
    /** Called by the world before each update: remembers where the entity was. */
    public void setLastTickPosition() {
        field_70142_S = lastTickPosX = posX;
        field_70137_T = lastTickPosY = posY;
        field_70136_U = lastTickPosZ = posZ;
    }

    // --- flags ---
    public void func_189654_d(boolean v) { noGravity = v; }
    public void setNoGravity(boolean v) { func_189654_d(v); }
    public void func_174810_b(boolean v) { silent = v; }
    public void func_184224_h(boolean v) { invulnerable = v; }
    /**
     * Absolute damage gets through invulnerability here, while Minecraft lets only out-of-world
     * damage and creative players through.
     */
    public boolean isEntityInvulnerable(DamageSource source) { return invulnerable && !source.isDamageAbsolute(); }
    public boolean func_70093_af() { return sneaking; }
    public boolean isSneaking() { return func_70093_af(); }
    public void setSneaking(boolean v) { sneaking = v; }
    public boolean func_70067_L() { return false; }
    public boolean func_70104_M() { return false; }
    public boolean func_70075_an() { return true; }

    // --- life ---
    public void func_70071_h_() { func_70030_z(); }
    /**
     * Only the previous position is stored here, while Minecraft's onEntityUpdate also handles
     * fire, water, portals and falling out of the world.
     */
    public void func_70030_z() {
        field_70169_q = posX;
        field_70167_r = posY;
        field_70166_s = posZ;
    }
    public void func_70106_y() { field_70128_L = isDead = true; }
    public void setDead() { func_70106_y(); }
    public boolean func_70089_S() { return !isDead; }
    public boolean isEntityAlive() { return func_70089_S(); }
    public boolean func_70097_a(DamageSource source, float amount) {
        if (isEntityInvulnerable(source)) return false;
        field_70133_I = true;
        return false;
    }
    public boolean attackEntityFrom(DamageSource source, float amount) { return func_70097_a(source, amount); }
    public void func_145747_a(ITextComponent message) {}

    // --- NBT ---
    public NBTTagCompound writeToNBT(NBTTagCompound tag) {
        // Only position, motion, UUID and Forge data are saved before the subclass's tags, while
        // Minecraft also saves rotation, fall distance, fire, air and flags such as NoGravity and
        // Silent.
        NBTTagList pos = new NBTTagList(), motion = new NBTTagList();
        for (double d : new double[]{posX, posY, posZ}) pos.appendTag(new NBTTagDouble(d));
        for (double d : new double[]{motionX, motionY, motionZ}) motion.appendTag(new NBTTagDouble(d));
        tag.setTag("Pos", pos);
        tag.setTag("Motion", motion);
        tag.setUniqueId("UUID", uuid);
        if (customData != null) tag.setTag("ForgeData", customData.copy());
        func_70014_b(tag);
        return tag;
    }
    public void readFromNBT(NBTTagCompound tag) {
        NBTTagList pos = tag.getTagList("Pos", 6), motion = tag.getTagList("Motion", 6);
        // The old position is kept when the list does not hold three doubles, and motion is taken
        // as stored, while Minecraft reads missing entries as zero and zeroes any motion component
        // larger than 10.
        if (pos.tagCount() == 3) setPosition(((NBTTagDouble) pos.get(0)).getDouble(), ((NBTTagDouble) pos.get(1)).getDouble(), ((NBTTagDouble) pos.get(2)).getDouble());
        if (motion.tagCount() == 3) {
            field_70159_w = motionX = ((NBTTagDouble) motion.get(0)).getDouble();
            field_70181_x = motionY = ((NBTTagDouble) motion.get(1)).getDouble();
            field_70179_y = motionZ = ((NBTTagDouble) motion.get(2)).getDouble();
        }
        if (tag.hasUniqueId("UUID")) uuid = tag.getUniqueId("UUID");
        if (tag.hasKey("ForgeData", 10)) customData = tag.getCompoundTag("ForgeData").copy();
        func_70037_a(tag);
    }
}
