/*
 * Extends Cordova's interface with options-menu access and instance-state save and restore hooks
 * for implementers.
 */
package com.pelviza.mobile.android.cordova;

import android.os.Bundle;
import android.view.Menu;

import org.apache.cordova.CordovaInterface;

public interface KMCordovaInterface extends CordovaInterface {
    
    void setMenu(Menu menu);
    Menu getMenu();
    
    void onSaveInstanceState(Bundle savedState);
    void onRestoreInstanceState(Bundle savedState);
}
