/*
 * Holds one custom permission name as a constant for code to reference.
 */
package com.jalnotor.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ophelia.gps.app.permission.C2D_MESSAGE";
    }
}
