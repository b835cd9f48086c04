/*
 * Declares the package's custom push-message permission name as a string constant.
 */
package com.torvero.oneshow;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.torvero.oneshow.permission.JPUSH_MESSAGE";
    }
}
