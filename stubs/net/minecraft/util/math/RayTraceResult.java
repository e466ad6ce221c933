// Stand-in for Minecraft's RayTraceResult: what a ray hit (block with side, entity, or nothing) and where.
package net.minecraft.util.math;

import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

public class RayTraceResult {
    public enum Type { MISS, BLOCK, ENTITY }

    /**
     * Each pair is two separate fields set together only in the constructor, so writing one later
     * leaves the other stale, unlike the game's single field.
     */
    public Type field_72313_a, typeOfHit;
    public Vec3d field_72307_f, hitVec;
    public EnumFacing field_178784_b, sideHit;
    public Entity entityHit;
    private final BlockPos blockPos;

    public RayTraceResult(Type type, Vec3d hit, EnumFacing side, BlockPos pos) {
        this.field_72313_a = this.typeOfHit = type;
        this.field_72307_f = this.hitVec = hit;
        this.field_178784_b = this.sideHit = side;
        this.blockPos = pos;
    }
    public RayTraceResult(Vec3d hit, EnumFacing side, BlockPos pos) { this(Type.BLOCK, hit, side, pos); }
    public RayTraceResult(Vec3d hit, EnumFacing side) { this(Type.BLOCK, hit, side, BlockPos.field_177992_a); }
    public RayTraceResult(Entity entity) { this(Type.ENTITY, new Vec3d(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v), null, BlockPos.field_177992_a); entityHit = entity; }

    public BlockPos func_178782_a() { return blockPos; }
    public BlockPos getBlockPos() { return func_178782_a(); }
}
