// Stand-in for Forge's DrawBlockHighlightEvent (net.minecraftforge.client.event.DrawBlockHighlightEvent): posted
// before the outline of the looked-at block is drawn; cancelling skips the outline.
package net.minecraftforge.client.event;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.RayTraceResult;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

@Cancelable
public class DrawBlockHighlightEvent extends Event {
    private final EntityPlayer player;
    private final RayTraceResult target;
    private final float partialTicks;

    public DrawBlockHighlightEvent(EntityPlayer player, RayTraceResult target, float partialTicks) {
        this.player = player;
        this.target = target;
        this.partialTicks = partialTicks;
    }

    public EntityPlayer getPlayer() { return player; }
    public RayTraceResult getTarget() { return target; }
    public float getPartialTicks() { return partialTicks; }
}
