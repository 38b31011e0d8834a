package com.ixneren.microbookroom.utils;

import com.ixneren.microbookroom.foundation.util.AppUtil;

/**
 * 设备相关
 */
public class SystemUtils {

    private SystemUtils() {
    }

    /**
     * 设备标识，作为书架同步的 sequenceNo / 路径中的 {IMEI}。
     * Same value as foundation AppUtil.getIMEI(), so the shelf rows written through
     * PostBookShelfData are the ones ShelfManager reads back.
     */
    public static String getIMEI() {
        return AppUtil.getIMEI();
    }
}
