/*
 * Holds custom permission name strings as constants so that code can refer to them by name.
 */
package com.rennotra;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.maz.usasport.permission.C2D_MESSAGE";

        public static final java.lang.String RECEIVE_ADM_MESSAGE = "com.maz.usasport.permission.RECEIVE_ADM_MESSAGE";
    }
}
