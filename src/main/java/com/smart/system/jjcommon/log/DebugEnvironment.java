/*
 * Reports whether test (debug) mode is on by checking for a marker file under the device's
 * external storage root, rebuilding the path on each call.
 */
package com.smart.system.jjcommon.log;

import com.smart.system.jjcommon.util.common.FileUtils;
import com.smart.system.jjcommon.util.device.DeviceInfo;

/**
 * Debug环境
 */
public class DebugEnvironment {

    /**
     * 是否启动测试模式（debug模式）
     */
    public static boolean isTestModeEnabled() {
        // 启动测试模式需要在存储的“Smart_System_Environment_Config”文件夹下面存在一个文件
        // 名称为“Smart_Advertisement_Sdk_test”
        String testEnableFile = DeviceInfo.getStorageRoot() + "Smart_System_Environment_Config" + "/" + "Smart_Advertisement_Sdk_test";
        // The path is built from getStorageRoot(), which already ends with a separator, so the
        // folder name is appended directly.
        return FileUtils.exists(testEnableFile);
    }

}
