/*
 * Exercises EntityGuidingFirefly in a TestWorld. A FocusPackage with FIRE and FROST, cast by the
 * player, is handed to the firefly with a lifetime in seconds, shots per volley and a friendly
 * flag. The tests count EntityFocusProjectile entities in the world to observe volleys. Timing is
 * asserted in ticks: the first volley at tick 20, shots within a volley six ticks apart, and death
 * once the lifetime is over. Further checks cover target choice by side, range and line of sight,
 * the orbit around an anchor over the caster, and the colour and volley size that the data manager
 * syncs to a client copy.
 */
package alrirex.thaumicattempts.research;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;

import thaumcraft.api.casters.FocusEffect;
import thaumcraft.api.casters.FocusPackage;
import thaumcraft.common.entities.projectile.EntityFocusProjectile;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.EntityGuidingFirefly;

/** The guiding firefly: its volleys, targets, orbit, end and what its client copy shows. */
class ResearchFireflyTest {
    /** Any living thing that is not a player. */
    static class Mob extends EntityLiving {
        Mob(World world) { super(world); }
    }

    /**
     * Mobs are spawned at height 64 and placed along z or x, so the sign of a shot's motion shows
     * which one it was aimed at.
     */
    static Mob mob(TestWorld t, double x, double z) {
        Mob mob = new Mob(t.world);
        mob.setPosition(x, 64, z);
        t.world.spawnEntity(mob);
        return mob;
    }

    /** A fire-and-frost package cast by the player, turned into a firefly beside the player. */
    static EntityGuidingFirefly firefly(TestWorld t, int seconds, int perVolley, boolean friendly) {
        // The player is the package's caster, and every projectile's own package must report this
        // same caster.
        FocusPackage focus = new FocusPackage(t.player);
        focus.addNode(new FocusEffect("thaumcraft.FIRE"));
        focus.addNode(new FocusEffect("thaumcraft.FROST"));
        // The firefly starts at the player's eye position.
        EntityGuidingFirefly firefly = new EntityGuidingFirefly(focus, t.player.getPositionEyes(1.0F), seconds, perVolley, friendly);
        t.world.spawnEntity(firefly);
        return firefly;
    }

    /**
     * Scans loadedEntityList on each call, so counts include every projectile still loaded; the
     * rising counts 1, 3, 4 depend on earlier shots staying loaded.
     */
    static List<EntityFocusProjectile> shots(TestWorld t) {
        List<EntityFocusProjectile> out = new ArrayList<>();
        for (Entity e : t.world.loadedEntityList) if (e instanceof EntityFocusProjectile) out.add((EntityFocusProjectile) e);
        return out;
    }

    @Test
    void fireflyFiresVolleysOfItsPackageAtWhatItSeesUntilItsTimeIsUp() {
        TestWorld t = new TestWorld();
        // Seven blocks along +z from the player, in the open.
        mob(t, 0.5, 7.5);
        // A two-second lifetime, 3 shots per volley, aimed at hostile targets.
        EntityGuidingFirefly firefly = firefly(t, 2, 3, false);
        t.tick(19);
        assertEquals(0, shots(t).size());
        t.tick(1);
        assertEquals(1, shots(t).size(), "a volley every 20 ticks");
        EntityFocusProjectile shot = shots(t).get(0);
        assertSame(t.player, shot.getFocusPackage().getCaster());
        assertEquals("thaumcraft.FROST", shot.getFocusPackage().getFocusEffects()[1].getKey());
        // getSpecial 2 marks a shot aimed at hostiles; the friendly test expects 3.
        assertEquals(2, shot.getSpecial(), "hostile targets");
        assertTrue(shot.motionZ > 0.5, "flies at the mob");
        // Shots come at ticks 20, 26 and 32, so twelve more ticks bring the volley's third shot.
        t.tick(12);
        assertEquals(3, shots(t).size(), "three shots, six ticks apart");
        assertEquals(3, shots(t).stream().map(s -> s.getFocusPackage().getUniqueID()).distinct().count(), "each shot its own copy");
        // Tick 40 opens the second volley with one more shot, and one tick later the two seconds
        // are over.
        t.tick(8);
        assertEquals(4, shots(t).size());
        t.tick(1);
        assertTrue(firefly.isDead, "gone after two seconds");
    }

    @Test
    void friendlyFireflyAimsAtFriendsAndHiddenOrFarThingsAreSpared() {
        TestWorld t = new TestWorld();
        mob(t, 0.5, 7.5);
        // A second player seven blocks along -z, opposite the mob, so the sign of motionZ tells
        // which one was chosen.
        EntityPlayerMP friend = new EntityPlayerMP(t.world, "friend");
        friend.setPosition(0.5, 64, -6.5);
        t.world.spawnEntity(friend);
        firefly(t, 10, 1, true);
        t.tick(20);
        assertEquals(1, shots(t).size());
        assertEquals(3, shots(t).get(0).getSpecial());
        assertTrue(shots(t).get(0).motionZ < -0.5, "at the friend, not the mob");

        // A fresh world keeps the first case's entities and projectiles out of this count.
        TestWorld u = new TestWorld();
        // Twenty blocks away, beyond the firefly's reach.
        mob(u, 0.5, 20.5);
        // Six blocks along +x, with a jasper wall at x 4 (y 60 to 71, z -3 to 3) between it and
        // the firefly.
        mob(u, 6.5, 0.5);
        for (int y = 60; y < 72; y++)
            for (int z = -3; z <= 3; z++) u.world.setBlockState(new BlockPos(4, y, z), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        EntityGuidingFirefly firefly = firefly(u, 10, 3, false);
        // Three seconds pass without a shot, and the ten-second firefly is still alive.
        u.tick(60);
        assertEquals(0, shots(u).size(), "one too far, one behind a wall");
        assertFalse(firefly.isDead);
    }

    @Test
    void fireflyOrbitsAnAnchorThatFollowsTheCaster() {
        TestWorld t = new TestWorld();
        // A 30-second lifetime keeps it alive through all three moves.
        EntityGuidingFirefly firefly = firefly(t, 30, 1, false);
        List<Double> angles = new ArrayList<>();
        // Each pass waits 7 ticks, then moves the player 20 blocks further along +x, well past the
        // 8-block limit, and ticks once so the firefly snaps back.
        for (int leg = 1; leg <= 3; leg++) {
            t.tick(7);
            t.player.setPosition(0.5 + 20 * leg, 64, 0.5);
            t.tick(1);
            // The snap point is the player's position raised by its height plus 0.65.
            Vec3d head = new Vec3d(t.player.posX, t.player.posY + t.player.height + 0.65, t.player.posZ);
            assertEquals(0.0, Math.sqrt(head.squareDistanceTo(firefly.func_174791_d())), 1e-9, "snapped to the caster once 8 blocks behind");
            // Right after the snap the motion is 11% of the way to the orbit point around the anchor.
            double dx = firefly.field_70159_w / 0.11, dz = firefly.field_70179_y / 0.11;
            double radius = Math.sqrt(dx * dx + dz * dz);
            assertTrue(radius >= 0.59 && radius <= 1.05, "orbit radius " + radius);
            // atan2 of the offset gives the orbit angle. Neighbouring passes must differ by more
            // than 0.1 radian, which shows the point moves around the anchor.
            angles.add(Math.atan2(dz, dx));
        }
        assertNotEquals(angles.get(0), angles.get(1), 0.1);
        assertNotEquals(angles.get(1), angles.get(2), 0.1);
    }

    @Test
    void fireflyGoesWithItsCasterAndItsLookReachesTheClient() {
        TestWorld t = new TestWorld();
        EntityGuidingFirefly firefly = firefly(t, 30, 7, false);
        // A copy built on a client World with no package reports one shot per volley before any
        // data arrives.
        EntityGuidingFirefly client = new EntityGuidingFirefly(new World(0, true));
        assertEquals(1, client.getProjectilesPerAttack());
        ByteBuf sent = Unpooled.buffer();
        // Every data-manager entry of the server firefly is written into the buffer and read into
        // the client copy.
        firefly.getDataManager().writeEntries(sent);
        client.getDataManager().readEntries(sent);
        assertEquals(0x9D977E, client.getFocusColor(), "the mean of fire and frost");
        // Seven were asked for on the server; the client sees 3, so the synced value is capped.
        assertEquals(3, client.getProjectilesPerAttack(), "at most three a volley");

        t.tick(5);
        assertFalse(firefly.isDead);
        // Killing the player ends the firefly on the very next tick.
        t.player.setDead();
        t.tick(1);
        assertTrue(firefly.isDead, "the caster is gone");
        // Built with only a world, it has no package and no caster, so it dies on its first tick.
        EntityGuidingFirefly orphan = new EntityGuidingFirefly(t.world);
        t.world.spawnEntity(orphan);
        t.tick(1);
        assertTrue(orphan.isDead, "no package, no caster");
    }
}
