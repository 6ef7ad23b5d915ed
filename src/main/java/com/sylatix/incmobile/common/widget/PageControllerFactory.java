package com.sylatix.incmobile.common.widget;

import com.google.inject.ImplementedBy;
import com.sylatix.incgenhosted.mobile.SlidingMenuControllerFactory;

/**
 * A factory to create a page controller.
 */
@ImplementedBy(SlidingMenuControllerFactory.class)
public interface PageControllerFactory {

    /**
     * Create a page controller to manage a specific page content.
     * 
     * @param host the host
     */
	PageController createController(ActivityHost host);
}
