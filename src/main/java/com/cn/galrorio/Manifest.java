package com.cn.galrorio;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string, prefixed with the package name com.cn.galrorio.
         */
        public static final String C2D_MESSAGE = "com.cn.galrorio.permission.C2D_MESSAGE";
    }
}
