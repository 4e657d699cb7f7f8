package com.cn.galrorio.util;

/**
 * The name a tag is shown with.
 */
public class BleNameTool {

    /**
     * The name without surrounding spaces; a tag that gave no name shows as "GoFinder".
     */
    public static String dealName(String name) {
        if (name == null || name.trim().length() == 0) {
            return "GoFinder";
        }
        return name.trim();
    }
}
