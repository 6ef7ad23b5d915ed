/*
 * Creates a SlidingMenuController for each host that asks through PageControllerFactory, passing
 * it the injected session and login manager. Each call builds a new controller attached to the
 * given activity, so both fields must be injected before createController runs.
 */
package com.sylatix.incgenhosted.mobile;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.PageController;
import com.sylatix.incmobile.common.widget.PageControllerFactory;

/**
 * A simple default controller factory implementation that instantiates the {@link SlidingMenuController}.
 */
public class SlidingMenuControllerFactory implements PageControllerFactory {

	@Inject
	private StatsModule session;
	
	@Inject
	private LoginManager loginManager;

	@Override
	public PageController createController(ActivityHost activity) {
		return new SlidingMenuController(activity, session, loginManager);
	}
}
