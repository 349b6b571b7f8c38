/*
 * Declares the custom permission name as a string constant for lookup from code.
 */
package com.mx.obdevel;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mx.obdevel.permission.JPUSH_MESSAGE" ;
    }
}
