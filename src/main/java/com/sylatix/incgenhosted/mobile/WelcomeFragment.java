package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;

/**
 * A fragment that displays a welcome message.
 */
public final class WelcomeFragment extends BaseSherlockFragment {

	private TextView welcomeText;

	@Inject
	private StatsModule session;

	/**
	 * An empty Bundle is set up front, so getArguments() is never null for this fragment.
	 */
	public WelcomeFragment() {
		setArguments(new Bundle());
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedState) {
		return inflater.inflate(R.layout.welcome_fragment, parent, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);

		// lookup view references.
		welcomeText = (TextView) view.findViewById(R.id.welcome_text);

		// fill UI elements with initial values.
		String userName = session.getProfile().getDisplayName();
		// TextUtils.isEmpty treats both null and "" as missing, so either one falls back to the
		// generic welcome.
		if (!TextUtils.isEmpty(userName)) {
			// display the personalized welcome if the user name is available.
			welcomeText.setText(getString(R.string.welcome_user, userName));
		} else {
			// switch to alternate text if the user name is missing.
			welcomeText.setText(R.string.welcome);
		}
	}

	@Override
	public final void onDestroyView() {
		// The view reference is dropped before super so the destroyed view tree is not kept alive
		// by this fragment.
		welcomeText = null;
		super.onDestroyView();
	}
}
