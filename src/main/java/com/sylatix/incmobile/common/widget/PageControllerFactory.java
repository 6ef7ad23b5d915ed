package com.sylatix.incmobile.common.widget;

/**
 * A factory to create a page controller.
 */
public interface PageControllerFactory {

    /**
     * Create a page controller to manage a specific page content.
     * 
     * @param host the host
     */
	PageController createController(ActivityHost host);
}
