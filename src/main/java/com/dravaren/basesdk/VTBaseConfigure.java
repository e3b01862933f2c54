package com.dravaren.basesdk;

import com.dravaren.basesdk.common.UdidType;

/**
 * Global switches of the base SDK.
 */
public class VTBaseConfigure {
    /** The global switch of finger detection. */
    public static boolean fingerDdEnable = true;
    /** Which local id DeviceInfo keeps as the device id. */
    public static UdidType udidType = UdidType.DRAVAREN_ID;
}
