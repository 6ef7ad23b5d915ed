/*
 * Builds a sliding side menu attached to the host activity's window and fills it with navigation
 * entries. It implements PageController so the host can show it, hide it and ask whether it is
 * open. If the host already is an entry's target activity, tapping that entry just toggles the
 * menu. Otherwise the dashboard entry starts the dashboard directly, and the other entries go
 * through DashboardActivity.forwardToDashboard. The budget entry depends on the profile, logout is
 * handed to LoginManager, and onStart and onStop reset the menu's state.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.PageController;

public final class SlidingMenuController implements PageController {

	private final SlidingMenu menu;

	public SlidingMenuController(final ActivityHost activity, StatsModule session, final LoginManager loginManager) {
		// The menu is built with the application context, but it is attached below, where the
		// ActivityHost must also be an Activity or the cast throws ClassCastException.
		menu = new SlidingMenu(activity.getApplicationContext());
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindWidthRes(R.dimen.slidingmenu_width);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setFadeDegree(0.25f);
		menu.setFadeEnabled(true);
		menu.attachToActivity((Activity) activity, SlidingMenu.SLIDING_WINDOW);

		View view = LayoutInflater.from(activity.getLayoutContext()).inflate(
				R.layout.slidingmenu, null);
		TextView topView = (TextView) view.findViewById(R.id.top);
		// The header text is formatted from a string resource with the profile's display name.
		topView.setText(activity.getString(
				R.string.slidingmenu_top, session.getProfile().getDisplayName()));

		view.findViewById(R.id.dashboard).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Already on the dashboard, so only the menu is toggled and no second copy
						// is started.
						if (activity instanceof DashboardActivity) {
							menu.toggle();
						} else {
							Intent intent = new Intent(
									activity.getApplicationContext(),
									DashboardActivity.class);
							// CLEAR_TOP reuses a dashboard already in the task and finishes the
							// activities stacked above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}
					}

				});

		view.findViewById(R.id.cards).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof CardsActivity) {
					menu.toggle();
				} else {
					Intent intent = CardsActivity.createIntent(
							activity.getApplicationContext(), true,
							-1L);
					// Non-dashboard targets are routed through the dashboard helper rather than
					// started directly.
					DashboardActivity.forwardToDashboard(activity, intent,
							true);
				}
			}
		});

		view.findViewById(R.id.alerts).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity instanceof AlertsActivity) {
							menu.toggle();
						} else {
							Intent intent = AlertsActivity.createIntent(
									activity.getApplicationContext(),
									-1L,
									-1L);
							DashboardActivity.forwardToDashboard(activity,
									intent, true);
						}
					}
				});

		view.findViewById(R.id.purchases).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity instanceof PurchasesActivity) {
							menu.toggle();
						} else {
							Intent intent = PurchasesActivity.createIntent(
									activity.getApplicationContext(),
									-1L,
									-1L);
							DashboardActivity.forwardToDashboard(activity,
									intent, true);
						}
					}
				});

		View budget = view.findViewById(R.id.budget);
		budget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof BudgetSpentActivity) {
					menu.toggle();
				} else {
					Intent intent = BudgetSpentActivity.createIntent(
							activity.getApplicationContext(),
							-1L);
					DashboardActivity.forwardToDashboard(activity, intent, true);
				}
			}
		});
		// Visibility is set once, when the controller is built, so a later change to the profile's
		// budget controls shows only in a newly built controller.
		boolean showBudget = session.getProfile().hasBudgetControls();
		budget.setVisibility(showBudget ? View.VISIBLE : View.GONE);

		view.findViewById(R.id.settings).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity instanceof AppPreferencesActivity) {
							menu.toggle();
						} else {
							Intent intent = new Intent(activity
									.getApplicationContext(),
									AppPreferencesActivity.class);
							DashboardActivity.forwardToDashboard(activity,
									intent, true);
						}
					}
				});

		view.findViewById(R.id.info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof InfoActivity) {
					menu.toggle();
				} else {
					Intent intent = InfoActivity.createIntent(activity
							.getApplicationContext());
					DashboardActivity.forwardToDashboard(activity, intent, true);
				}
			}
		});

		view.findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout does not close the menu first; LoginManager schedules it with the flags
				// as given.
				loginManager.scheduleLogout(false, true, false);
			}
		});
		menu.setMenu(view);
	}

	@Override
	public boolean isBusy() {
		// Reports busy while the menu is open, so the host can treat an open menu as an activity
		// in progress.
		return menu.isMenuShowing();
	}

	@Override
	public void show() {
		menu.showMenu();
	}

	@Override
	public void hide() {
		// Hiding animates back to the content, while onStart snaps back without animation.
		menu.showContent(true);
	}

	@Override
	public void onStart() {
		menu.showContent(false);
	}

	@Override
	public void onStop() {
		// Turns off the swipe over the content that opens the menu while the activity is stopped.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
}
