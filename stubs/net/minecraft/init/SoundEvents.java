// Stand-in for Minecraft's SoundEvents: the sounds the mod plays (playing does nothing; names are this stand-in's guesses).
package net.minecraft.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

/**
 * Each sound is built directly from a name, whereas vanilla looks every one up in the sound
 * registry.
 */
public final class SoundEvents {
    public static final SoundEvent field_187604_bf = sound("entity.experience_orb.pickup");
    public static final SoundEvent field_187635_cQ = sound("block.portal.travel");
    public static final SoundEvent field_187638_cR = sound("block.portal.trigger");
    public static final SoundEvent field_190021_aL = sound("block.shulker_box.open");
    public static final SoundEvent field_193781_bp = sound("block.end_portal_frame.fill");
    public static final SoundEvent BLOCK_END_PORTAL_FRAME_FILL = field_193781_bp;
    public static final SoundEvent field_193782_bq = sound("block.end_portal.spawn");

    private SoundEvents() {}
    private static SoundEvent sound(String name) { return new SoundEvent(new ResourceLocation(name)); }
}
