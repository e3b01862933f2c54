package com.dravaren.vtbrsdk;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.common.UdidType;

/**
 * 阅读机SDK配置
 */
public class VTBRConfigure {

    /** The type is kept in basesdk, whose default DRAVAREN_ID stands when nothing is set. */
    public static void setUdidType(UdidType udidType) {
        VTBaseConfigure.udidType = udidType;
    }
}
