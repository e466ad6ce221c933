package alrirex.thaumicattempts.paradoxum;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityLiving;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.events.ParadoxPoisoningHandler;

/** Job 4: paradox poisoning gathers on a living thing, fades or pays out one point a second, and is saved. */
class ParadoxPoisoningTest {
    final TestWorld t = new TestWorld();

    /** A plain mob that remembers what hurt it. */
    static class Victim extends EntityLiving {
        final List<DamageSource> hits = new ArrayList<>();
        Victim(World world) { super(world); }
        @Override public boolean func_70097_a(DamageSource source, float amount) { hits.add(source); return super.func_70097_a(source, amount); }
    }

    Victim spawn() {
        Victim v = new Victim(t.world);
        v.setPosition(2, 64, 2);
        t.world.spawnEntity(v);
        return v;
    }

    static NBTTagCompound state(Victim v) { return v.getEntityData().getCompoundTag("ta_paradox_poisoning"); }

    static boolean poisoned(Victim v) { return v.getEntityData().hasKey("ta_paradox_poisoning"); }

    @Test
    void armedPoisoningDealsOnePointASecondUntilSpentAndSurvivesSaving() {
        Victim v = spawn();
        ParadoxPoisoningHandler.addExposure(v, 2.0D);
        ParadoxPoisoningHandler.addExposure(v, 2.0D);
        assertEquals(6.0F, state(v).getFloat("StoredDamage"));
        assertTrue(state(v).getBoolean("Armed"));
        t.tick(40);
        assertEquals(18.0F, v.getHealth());
        assertEquals(2, v.hits.size());
        assertSame(ParadoxPoisoningHandler.PARADOX_POISONING, v.hits.get(0));

        // Saved and loaded into a new entity, the poisoning carries on where it was.
        NBTTagCompound saved = v.writeToNBT(new NBTTagCompound());
        v.setDead();
        Victim loaded = new Victim(t.world);
        loaded.readFromNBT(saved);
        t.world.spawnEntity(loaded);
        assertEquals(4.0F, state(loaded).getFloat("StoredDamage"));
        t.tick(100);
        assertEquals(4, loaded.hits.size());
        assertFalse(poisoned(loaded));
    }

    @Test
    void unarmedExposureFadesOnceItStops() {
        Victim v = spawn();
        ParadoxPoisoningHandler.addExposure(v, 2.0D);
        assertEquals(3.0F, state(v).getFloat("StoredDamage"));
        assertFalse(state(v).getBoolean("Armed"));
        // Fresh exposure holds for the first second, then fades 0.25 a second: 3.0 is gone after 12 more.
        t.tick(20);
        assertEquals(3.0F, state(v).getFloat("StoredDamage"));
        t.tick(220);
        assertEquals(0.25F, state(v).getFloat("StoredDamage"));
        t.tick(20);
        assertFalse(poisoned(v));
        assertEquals(20.0F, v.getHealth());
        assertTrue(v.hits.isEmpty());
    }

    @Test
    void exposureRules() {
        assertEquals(0.0F, ParadoxPoisoningHandler.exposureGain(-3.0D));
        assertEquals(6.0F, ParadoxPoisoningHandler.exposureGain(9.0D));
        Victim v = spawn();
        for (int i = 0; i < 10; i++) ParadoxPoisoningHandler.addExposure(v, 5.0D);
        assertEquals(ParadoxPoisoningHandler.MAX_STORED_DAMAGE, state(v).getFloat("StoredDamage"));
        // Nothing gathers from no exposure, on a client world, or on a dead thing.
        Victim other = spawn();
        ParadoxPoisoningHandler.addExposure(other, 0.0D);
        assertFalse(poisoned(other));
        Victim remote = new Victim(new World(0, true));
        ParadoxPoisoningHandler.addExposure(remote, 5.0D);
        assertFalse(poisoned(remote));
        other.setDead();
        ParadoxPoisoningHandler.addExposure(other, 5.0D);
        assertFalse(poisoned(other));
        // A poisoning that outlasts the victim's health kills it.
        t.tick(20 * 20);
        assertFalse(v.isEntityAlive());
    }
}
