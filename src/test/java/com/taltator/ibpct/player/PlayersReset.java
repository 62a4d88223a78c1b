package com.taltator.ibpct.player;

import com.mellaza.player.protocol.SimulatedDeviceReset;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test-side clean start: PlayerManager and the simulated devices outlive a test in the test JVM,
 * so the players earlier tests left (still playing, broadcasting under the same play type, or
 * reused by PlayerManager.bind) are stopped and dropped, and the devices start afresh.
 */
public final class PlayersReset {
    private PlayersReset() {
    }

    public static void reset() {
        Map<String, List<PlayerIml>> cache = PlayerManager.getInstance().getCacheMap();
        for (List<PlayerIml> players : cache.values()) {
            for (PlayerIml player : players) {
                player.stop();
                player.release();
            }
        }
        cache.clear();
        SimulatedDeviceReset.reset();
        // The stopped players broadcast their last state from threads of their own: let those go
        // out before the test's screen listens.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
