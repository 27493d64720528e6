package com.pelviza.mobile.android;

public final class Manifest {

    /**
     * Permission names kept as constants, each holding the full permission string.
     */
    public static final class permission {

    	//---- These permissions were added to ensure that only this app can register and receive message
    	//---- for GCM (Google Cloud Messaging) notifications.
    	
        public static final java.lang.String C2D_MESSAGE = "com.pelviza.mobile.android.permission.C2D_MESSAGE";
    }
}
