// Stand-in for Thaumcraft's RenderEventHandler (thaumcraft.client.lib.events.RenderEventHandler): the shared aspect
// tag scale, and aspect tag drawing that only records the lists it was asked to draw.
package thaumcraft.client.lib.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.EnumFacing;
import thaumcraft.api.aspects.AspectList;

public class RenderEventHandler {
    public static float tagscale;
    public static final List<AspectList> DRAWN_TAGS = new ArrayList<>();

    public static void drawTagsOnContainer(double x, double y, double z, AspectList tags, int bright, EnumFacing dir,
                                           float partialTicks) {
        DRAWN_TAGS.add(tags);
    }
}
