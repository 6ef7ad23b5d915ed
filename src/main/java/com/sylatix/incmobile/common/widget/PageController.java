package com.sylatix.incmobile.common.widget;

/**
 * An object to control view(s) for a specific page/view.
 */
public interface PageController {

    /**
     * Show.
     */
    void show();
    
    /**
     * Hide.
     */
    void hide();
    
    /**
     * Invoked in the host's onStart 
     */
    void onStart();
    
    /**
     * Invoked in the host's onStop
     */
    void onStop();
    
    /**
     * Is this controller and its views doing work.
     */
    boolean isBusy();
}
