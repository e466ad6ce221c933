/*
 * Starts the stub launcher on the server side and checks that the mod is loaded, that its proxy is
 * exactly CommonProxy, that its channel exists and that the launcher's report names the channel
 * and the config class.
 */
package alrirex.thaumicattempts;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.launcher.StubLauncher;
import net.minecraftforge.fml.relauncher.Side;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.proxy.CommonProxy;

class StartTest {
    @Test
    void launcherStartsTheModWithItsProxyAndChannel() {
        StubLauncher.start(Side.SERVER);
        assertTrue(Loader.isModLoaded("thaumicattempts"));
        assertEquals(CommonProxy.class, ThaumicAttempts.proxy.getClass());
        assertNotNull(ThaumicAttempts.NET);
        String report = StubLauncher.report();
        assertTrue(report.contains("channel thaumicattempts"), report);
        assertTrue(report.contains("config: alrirex.thaumicattempts.config.TAConfig"), report);
    }
}
