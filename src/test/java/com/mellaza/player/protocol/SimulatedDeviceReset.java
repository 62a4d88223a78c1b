package com.mellaza.player.protocol;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test-side reset of the simulated devices, which live as long as the test JVM: ends their
 * sessions and streams and drops them, so the next command meets each device as
 * stubs/data/devices.json describes it (PTZ at rest, no presets).
 */
public final class SimulatedDeviceReset {
    private SimulatedDeviceReset() {
    }

    @SuppressWarnings("unchecked")
    public static void reset() {
        synchronized (SimulatedDevice.class) {
            try {
                Field field = SimulatedDevice.class.getDeclaredField("devices");
                field.setAccessible(true);
                Map<String, SimulatedDevice> devices = (Map<String, SimulatedDevice>) field.get(null);
                if (devices != null) {
                    for (SimulatedDevice device : devices.values()) {
                        device.deleteSession();
                    }
                }
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
