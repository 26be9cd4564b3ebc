package com.obvania.stayintouch4;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Must equal the permission declared in AndroidManifest.xml.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvania.stayintouch4.permission.C2D_MESSAGE";
    }
}
