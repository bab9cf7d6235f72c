/*
 * Exercises the JourneyMap guard handlers by reflection, passing either no platform service or an
 * anonymous one built for each case. Server lookups must fall back in order: the service's server,
 * then the server JourneyMap was told is starting, then the NeoForge current server, else null.
 * Text and plugin handlers must give placeholders without a service. The server event handlers are
 * checked for their startup grace and service check, which read the static Services.COMMON_SERVICE
 * and the first-tick timestamp field.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import journeymap.api.services.*;
import journeymap.common.Journeymap;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The handlers are called as the woven target would call them: static ones on the class, the others on a subclass. */
class JourneyMapFixTest {
    /**
     * A typed null, so the varargs call passes one null argument and not a null array.
     */
    private static final CommonPlatformService NONE = null;

    @TempDir Path world;

    /** A service whose getServer gives the server, or throws when there is none. */
    private static CommonPlatformService service(MinecraftServer server, String text) {
        // getModNames and getLoaderVersion return the same text, which may be null to cover that
        // case.
        return new CommonPlatformService() {
            public String getModNames() { return text; }
            public String getLoaderVersion() { return text; }
            public List<Class<?>> getServerPluginScanResult() { return List.of(Journeymap.class); }

            public MinecraftServer getServer() {
                if (server == null) throw new IllegalStateException("service not ready");
                return server;
            }
        };
    }

    private static Object call(Object handlerOwner, String name, Object... args) throws Exception {
        // A Class owner means a static handler. Any other owner is an instance of an empty
        // anonymous subclass, whose superclass declares the handlers.
        boolean isClass = handlerOwner instanceof Class<?>;
        Class<?> mixin = isClass ? (Class<?>) handlerOwner : handlerOwner.getClass().getSuperclass();
        for (var method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(isClass ? null : handlerOwner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void serverLookupFallsBackToJourneyMapThenTheCurrentServerThenNull() throws Exception {
        MinecraftServer own = new MinecraftServer(world), journeymaps = new MinecraftServer(world), current = new MinecraftServer(world);
        Object[][] handlers = {
                {CommonConstantsMixin.class, "crcore$safeGetServerConfigDirServer"},
                {DimensionHelperMixin.class, "crcore$safeGetServerDimNameList"},
                {new JourneymapCommonMixin() { }, "crcore$safeGetServerOnStop"},
                {new WorldIdDataMixin() { }, "crcore$safeGetServerInCtor"},
                {WorldIdDataMixin.class, "crcore$safeGetServer"}};
        for (Object[] handler : handlers) {
            Object owner = handler[0];
            String name = (String) handler[1];
            // A working service gives its own server first.
            assertSame(own, call(owner, name, service(own, "")), name);
            // With no service, the handler must return the server JourneyMap was told is starting.
            // Stopping it clears that server before the next step.
            Journeymap.getInstance().serverStarting(journeymaps);
            assertSame(journeymaps, call(owner, name, NONE), name);
            Journeymap.getInstance().serverStopping(journeymaps);
            // A service that throws must lead to the current server set on the lifecycle hooks.
            ServerLifecycleHooks.setCurrentServer(current);
            assertSame(current, call(owner, name, service(null, "")), name);
            ServerLifecycleHooks.setCurrentServer(null);
            // The client stand-in has no singleplayer server, so nothing is left to ask.
            assertNull(call(owner, name, service(null, "")), name);
        }
    }

    @Test
    void missingServiceGivesAnEmptyPluginListAndPlaceholderTexts() throws Exception {
        Object common = new JourneymapCommonMixin() { };
        Object colors = new ColorManagerMixin() { };
        // Without a service the plugin list is empty; with one, it is the service's own list.
        assertEquals(List.of(), call(common, "crcore$safeGetServerPluginScanResult", NONE));
        assertEquals(List.of(Journeymap.class), call(common, "crcore$safeGetServerPluginScanResult", service(null, "")));
        // A missing service or a null name both give an empty string, while a missing loader
        // version gives "unknown".
        assertEquals("", call(colors, "crcore$safeGetModNames", NONE));
        assertEquals("", call(colors, "crcore$safeGetModNames", service(null, null)));
        assertEquals("journeymap", call(colors, "crcore$safeGetModNames", service(null, "journeymap")));
        assertEquals("unknown", call(JMLoggerMixin.class, "crcore$safeGetLoaderVersion", NONE));
        assertEquals("21.1.0", call(JMLoggerMixin.class, "crcore$safeGetLoaderVersion", service(null, "21.1.0")));
    }

    @Test
    void serverEventsAreSkippedDuringTheStartupGraceAndWithoutAService() throws Exception {
        Object events = new NeoForgeServerEventsMixin() { };
        CallbackInfo join = new CallbackInfo(), tick = new CallbackInfo(), login = new CallbackInfo(), noService = new CallbackInfo();
        // Before any tick is recorded the join is skipped. The first tick is skipped as well and
        // starts the grace period.
        call(events, "crcore$skipJoinUntilReady", null, join);
        assertTrue(join.isCancelled(), "before the first tick");
        call(events, "crcore$skipTickUntilReady", tick);
        assertTrue(tick.isCancelled(), "the first tick starts the grace period");

        var firstTick = NeoForgeServerEventsMixin.class.getDeclaredField("crcore$firstServerTickAt");
        firstTick.setAccessible(true);
        // Moving the first-tick time 15 seconds back takes it past the grace period, so the login
        // runs while a service is set. Once the service is removed, the login is skipped again.
        firstTick.setLong(null, System.currentTimeMillis() - 15_000L);
        Services.COMMON_SERVICE = service(null, "");
        call(events, "crcore$skipLoginUntilReady", null, login);
        assertFalse(login.isCancelled());
        // COMMON_SERVICE is static and shared with other tests, so it is set back to null here.
        Services.COMMON_SERVICE = null;
        call(events, "crcore$skipLoginUntilReady", null, noService);
        assertTrue(noService.isCancelled());
    }
}
