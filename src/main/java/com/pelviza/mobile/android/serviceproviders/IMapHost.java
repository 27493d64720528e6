/*
 * Interface with no methods, passed to map providers through setHost.
 */
package com.pelviza.mobile.android.serviceproviders;

public interface IMapHost {
    
}
