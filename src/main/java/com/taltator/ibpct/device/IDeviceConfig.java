package com.taltator.ibpct.device;

/**
 * A device's (or one channel's) configuration as the settings screens drive it. Menu items use the
 * codes 0x400000nn, sub-menu items 0x800000nn. isEnable / isSubMenuEnable answer a flag word:
 * 0x2 shown, 0x4 can be set, 0x8 a change is applied at once and its reply is awaited; 1 alone means
 * not supported.
 */
public interface IDeviceConfig {

    /**
     * Asks the device for its current parameters.
     */
    void refresh();

    /**
     * Asks the device for the parameters behind one url; false when this config has no such url.
     */
    boolean refresh(String url);

    /**
     * Takes a reply of the device (its raw text).
     */
    void parse(String content);

    int isEnable(int type);

    int isSubMenuEnable(int type);

    void setting(int type, String value);

    String queryAttr(int type, String param);

    String querySubAttr(int type, String param);

    /**
     * Drops the edits that were made but not sent yet.
     */
    void clearCache();
}
