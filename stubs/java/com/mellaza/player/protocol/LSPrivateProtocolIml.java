/*
 * Stand-in for the native device SDK boundary (JNI, not available here). Each command goes to the
 * SimulatedDevice with that id, which answers from the state it holds by posting replies on
 * NativeHandler and pushes stream frames into FrameQueue.
 */
package com.mellaza.player.protocol;

public class LSPrivateProtocolIml {

    /**
     * local is 1 when the command carries the device's LAN address; the simulated device answers
     * the same either way. Returns 0 when the device took the command, -1 for an unknown device
     * or a command that is not JSON.
     */
    public static int hsPlayerSendCmd(String deviceId, String cmd, int local) {
        SimulatedDevice device = SimulatedDevice.get(deviceId);
        if (device == null) {
            return -1;
        }
        return device.handle(cmd);
    }

    /**
     * Drops the login session, so the next command logs in again.
     */
    public static int hsPlayerDeleteSession(String deviceId) {
        SimulatedDevice device = SimulatedDevice.get(deviceId);
        if (device == null) {
            return -1;
        }
        device.deleteSession();
        return 0;
    }
}
