// Stand-in for Thaumcraft's FXDispatcher (thaumcraft.client.fx.FXDispatcher): spawns nothing; records each effect
// asked for as a line "name arg1 arg2 ..." that tests can read.
package thaumcraft.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.BlockPos;

public class FXDispatcher {
    public static final FXDispatcher INSTANCE = new FXDispatcher();
    public final List<String> requests = new ArrayList<>();

    public void essentiaTrailFx(BlockPos from, BlockPos to, int count, int color, float scale, int ext) {
        requests.add("essentiaTrailFx " + from + " " + to + " " + count + " " + color + " " + scale + " " + ext);
    }
}
