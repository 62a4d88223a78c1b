package com.taltator.ibpct.device.nvr;

import com.taltator.ibpct.device.BVNVRConfigInfo;

/**
 * A recorder's own configuration (disks, reboot, push, upgrade). An XVR (hybrid recorder) is
 * rebooted after its disks are formatted. Asking for any of its urls re-reads the parameters.
 */
public class NvrBVNewConfigInfo extends BVNVRConfigInfo {
    private final boolean isXVR;

    public NvrBVNewConfigInfo(String serialNumber, String userName, String password, String ip, int port,
                              boolean isSupportCloudService, boolean isXVR) {
        super(serialNumber, userName, password, ip, port, isSupportCloudService);
        this.isXVR = isXVR;
    }

    public boolean isXVR() {
        return isXVR;
    }

    @Override
    public boolean refresh(String url) {
        refresh();
        return true;
    }
}
