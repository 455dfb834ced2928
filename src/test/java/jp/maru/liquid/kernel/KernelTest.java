/*
 * Checks Kernel boot through the shared Server helper, and checks PluginManager's dependency
 * validation on a standalone manager.
 */
package jp.maru.liquid.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.util.List;

import jp.maru.liquid.ExecuteModuleTest;
import jp.maru.liquid.Server;
import jp.maru.liquid.plugin.Plugin;
import jp.maru.liquid.plugin.SessionPlugin;

import org.junit.Test;

public class KernelTest {

    @Test
    public void bootLoadsModulesAndPlugsInitialisedPlugins() throws Exception {
        Server.boot();
        List<? extends Plugin> plugins = Kernel.getInstance().getPlugins();
        // The test configuration is expected to plug in six plugins, the first of them a
        // SessionPlugin.
        assertEquals(6, plugins.size());
        // init() has had the SessionFactory injected
        assertNotNull(((SessionPlugin) plugins.get(0)).createSession());
        assertEquals("Hi Kernel\n", Server.get("/action/Greet?name=Kernel", null));
        // A second startup in the same JVM is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, Kernel::startup);
    }

    @Test
    public void missingDependentPluginIsAnError() {
        PluginManager manager = new PluginManager();
        // Only Worker is set, so its @DependentPlugin(SessionPlugin) cannot be met, and the check
        // throws with a message naming both classes.
        manager.setPlugins(List.<Plugin>of(new ExecuteModuleTest.Worker()));
        PluginNotLoadedError error = assertThrows(PluginNotLoadedError.class, manager::validatePluginDependence);
        assertEquals("Worker depend on SessionPlugin", error.getMessage());
    }
}
