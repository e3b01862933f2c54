package com.dravaren.basesdk;

import com.dravaren.basesdk.service.base.IBaseService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the SDK services, keyed by their interface. A missing entry gives null.
 */
public class VTServiceManager {
    private static final Map<Class<?>, IBaseService> sServices = new ConcurrentHashMap<>();

    public static void register(Class<?> cls, IBaseService service) {
        sServices.put(cls, service);
    }

    public static Object getService(Class<?> cls) {
        return sServices.get(cls);
    }

    /** Stops every service and empties the registry. */
    public static void stopAll() {
        for (IBaseService service : sServices.values()) {
            service.stop();
        }
        sServices.clear();
    }
}
