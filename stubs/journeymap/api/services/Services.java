// Stand-in for JourneyMap's Services: the platform service found through java.util.ServiceLoader, null when none is.
package journeymap.api.services;

import java.util.ServiceLoader;

public final class Services {
    // Not final, so a test can put a service in or take it out.
    public static CommonPlatformService COMMON_SERVICE =
            ServiceLoader.load(CommonPlatformService.class).findFirst().orElse(null);

    private Services() {
    }
}
