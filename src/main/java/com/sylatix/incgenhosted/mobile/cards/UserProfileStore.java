package com.sylatix.incgenhosted.mobile.cards;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.AppResources.StringRes;
import com.sylatix.incgenhosted.mobile.AppResources.XmlRes;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.ImageLoader;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.RenewalPeriod;
import com.sylatix.incgenhosted.mobile.model.UserProfile;
import com.sylatix.incgenhosted.mobile.model2.NamedEntry;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.CallbackRegistry;
import com.sylatix.incmobile.common.cache.loader.ErrorReporter;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * In-memory cache of the user profile, shared by all components that use it.
 */
@Singleton
public final class UserProfileStore implements CallbackRegistry {

    private final StatsModule module;

    @Inject
    private Context context;

    @Inject
    private AnalyticsManager analytics;

    @Inject
    private CardService client;

    @Inject
    private ImageLoader imageLoader;

    private TaskHandle pendingCall;

    private UserProfile profile = new UserProfile();

    private List<RenewalPeriod> periods = Collections.emptyList();

    private Map<String, NamedEntry> countriesByCode = new HashMap<String, NamedEntry>();

    private Map<String, NamedEntry> countriesByName = new TreeMap<String, NamedEntry>();

    /**
     * Listeners waiting on the fetch in flight. Because this is a set, a listener added twice is
     * called once.
     */
    private final Set<LoadListener<Void>> pendingCallbacks = new HashSet<LoadListener<Void>>();

    /**
     * Notified when the unread count changes or a profile load succeeds, never when a load fails.
     */
    private final Set<Callback> listeners = new HashSet<Callback>();

    private LoadState state = LoadState.INITIAL;

    UserProfileStore(StatsModule module) {
        this.module = module;
    }

    /**
     * Resets the cached profile, periods and load state and clears the image cache.
     */
    public final void reset() {
        // Countries, listeners and any fetch in flight are kept; only profile data and state
        // return to the start.
        this.state = LoadState.INITIAL;
        this.profile = new UserProfile();
        this.periods.clear();
        ImageLoader.clearCache();
    }

    /**
     * Synthesizes human-readable name based on name-related data.
     * @return best display name
     */
    public final String getDisplayName() {
        // Falls back from display name to first name to last name. The last name is returned even
        // if it is empty or null.
        return !TextUtils.isEmpty(profile.getDisplayName())
                ? profile.getDisplayName()
                : !TextUtils.isEmpty(profile.getFirstName())
                ? profile.getFirstName()
                : profile.getLastName();
    }

    /**
     * Gets the validity periods of the profile with their display names.
     * @return periods in profile order
     */
    public final List<RenewalPeriod> getPeriods() {
        return periods;
    }

    /**
     * Provides unread alerts count.
     * @return unread count
     */
    public final int getUnreadAlertCount() {
        return profile.getUnreadAlerts();
    }

    final void decrementUnreadAlerts() {
        // Clamped at 0, so a decrement at 0 leaves 0.
        profile.setUnreadAlerts(Math.max(0, profile.getUnreadAlerts() - 1));
        notifyListeners();
    }

    /**
     * Gets the decommission message stored in the profile.
     * @return the stored value
     */
    public final String getDecommMessage() {
        return profile.getDecommMessage();
    }

    /**
     * Stores the given value as the profile's decommission message.
     * @param message value to store
     */
    public final void setDecommMessage(String message) {
        profile.setDecommMessage(message);
    }

    /**
     * @return the profile's post-decommission flag
     */
    public final boolean isPostDecom() {
        return profile.isPostDecom();
    }

    /**
     * Raises unread alert count by one and notifies listeners.
     */
    final void incrementUnreadAlerts() {
        profile.setUnreadAlerts(profile.getUnreadAlerts() + 1);
        notifyListeners();
    }

    /**
     * Gets default currency for this customer.
     * @return currency object
     */
    public final Currency getCurrency() {
        return profile.getCurrency();
    }

    public final String getCurrencyCode() {
        return profile.getCurrencyCode();
    }

    /**
     * Gets current profile information.
     * @return profile object
     */
    public final UserProfile getUserProfile() {
        return profile;
    }

    /**
     * Gets the real cards of the profile.
     * @return rcn objects from profile
     */
    public final List<CardAccount> getCards() {
        return profile != null ? profile.getRealCards()
                : Collections.<CardAccount>emptyList();
    }

    /**
     * Loads the image of the given card into the view, sized to the view's
     * layout height. An empty address is used if the card has no image.
     *
     * @param cpnId card specifier
     * @param view  to load
     */
    public final void loadCardImage(final long cpnId, ImageView view) {
        // The height must be set in the layout params. 0 and the negative WRAP_CONTENT and
        // MATCH_PARENT values are rejected before any lookup.
        final int height = view.getLayoutParams().height;
        if (height <= 0) {
            throw new IllegalStateException("Undefined layout height of ImageView");
        }
        String imageUrl;
        // An unknown id still yields a stub card from findCard, so the lookup itself never fails.
        final CardAccount acct = findCard(cpnId);
        if (!TextUtils.isEmpty(acct.getRcnImageUrl())) {
            // Example: the base URL, the card's image path and a height of 120 give base + path +
            // "?height=120".
            imageUrl = client.getBaseUrl()
                    + acct.getRcnImageUrl() + "?height=" + height;
        } else {
            imageUrl = "";
        }
        imageLoader.loadRealCardImage(imageUrl, view);
    }

    /**
     * Finds the real card with the given id, or creates a stub card if none
     * matches.
     * @param cpnId card specifier
     * @return live or stub card object (never null)
     */
    public final CardAccount findCard(long cpnId) {
        for (final CardAccount card : getCards()) {
            if (card.getCpnId() == cpnId) {
                return card;
            }
        }
        String message = "RCN not found with id=" + cpnId;
        // The stub is not added to the profile's card list here, so changes made to it are not
        // kept.
        CardAccount card = CardAccount.create(cpnId);
        card.setCurrency(getCurrency());
        return card;
    }

    /**
     * Checks whether the profile has a real card with the given id.
     * @param cpnId card specifier
     * @return true if the card exists
     */
    public final boolean hasCard(long cpnId) {
        for (CardAccount card : getCards()) {
            if (card.getCpnId() == cpnId)
                return true;
        }
        return false;
    }

    /**
     * Checks whether any card has a VCN offered.
     * @return true if at least one result
     */
    public final boolean hasVcnOffered() {
        for (CardAccount acct : getCards()) {
            if (acct.isVcnOffered())
                return true;
        }
        return false;
    }

    /**
     * Checks whether any card supports budget controls.
     * @return true if at least one result
     */
    public final boolean hasBudgetControls() {
        for (CardAccount acct : getCards()) {
            if (acct.isSupportsBudgetControls())
                return true;
        }
        return false;
    }

    /**
     * Provides list of all countries sorted by name.
     *
     * @return list
     */
    public final List<NamedEntry> getCountries() {
        loadCountries();
        // Returns a new list on each call, ordered by upper-cased name; callers may change it
        // freely.
        return new ArrayList<NamedEntry>(countriesByName.values());
    }

    /**
     * Finds a country by its name.
     *
     * @param name to search
     * @return entry with code and name
     */
    public final NamedEntry findCountryByName(String name) {
        loadCountries();
        // The name is upper-cased before lookup, so "france" and "France" find the same entry.
        return countriesByName.get(StringUtils.toUpper(name));
    }

    /**
     * Finds a country by its code. Returns stub localized "Other"
     * entry if code is not found.
     *
     * @param code country code
     * @return country entry
     */
    public final NamedEntry findCountryByCode(String code) {
        loadCountries();
        // Codes must match exactly, case included.
        NamedEntry country = countriesByCode.get(code);
        if (country == null) {
            String other = context.getString(StringRes.country_other);
            // The fallback keeps the requested code and is not cached; each miss builds a new
            // entry.
            country = new NamedEntry(code, other, StringUtils.toUpper(other));
        }
        return country;
    }

    // --- implementation of callback interface

    @Override
    public final void addCallback(Callback callback) {
        listeners.add(callback);
    }

    @Override
    public final void removeCallback(Callback callback) {
        listeners.remove(callback);
    }

    private void notifyListeners() {
        // Iterates the live set. A callback that adds or removes a callback during invoke makes
        // the HashSet iterator throw ConcurrentModificationException.
        for (Callback c : listeners) {
            c.invoke();
        }
    }

    public final LoadState getState() {
        return state;
    }

    public final void setProfile(UserProfile profile) {
        // normalize profile and save
        profile.normalize();
        this.profile = profile;

        Context c = context;

        // generate display strings for period selector
        List<String> codes = profile.getValidityPeriods();
        List<RenewalPeriod> periods;
        if (codes != null && codes.size() > 0) {
            periods = new ArrayList<RenewalPeriod>(codes.size());
            for (String code : codes) {
                // Codes not listed here are dropped; the rest keep the profile's order.
                if ("ONE_DAY".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_one_day)));
                else if ("ONE_WEEK".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_one_week)));
                else if ("ONE_MONTH".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_one_month)));
                else if ("TWO_MONTH".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_two_month)));
                else if ("THREE_MONTH".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_three_month)));
                else if ("SIX_MONTH".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_six_month)));
                else if ("ONE_YEAR".equals(code))
                    periods.add(new RenewalPeriod(code, c.getString(StringRes.period_one_year)));
            }
        } else {
            // Null or empty period codes give an empty, immutable list.
            periods = Collections.emptyList();
        }
        this.periods = periods;
        // Listeners are not notified here; fetchProfile notifies them after this returns.
        state = LoadState.AVAILABLE_STATE;
    }

    /**
     * Invalidates all cached data and reloads the profile; the callback is
     * notified once the profile is loaded.
     */
    public final void load(LoadListener<Void> callback) {
        // Clears the session and every controller's storage, not just the profile, before the
        // fetch starts.
        module.invalidate(callback);
    }

    public final void fetchProfile(LoadListener<Void> callback) {
        // A null callback still starts a fetch but is not queued.
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        // A call made while a fetch is in flight only queues its callback, and every queued
        // callback receives that one result.
        if (pendingCall == null) {
            state = state.withRefreshing();
            final long startTime = System.currentTimeMillis();
            pendingCall = client.getUserProfile(new TaskCallback() {

                @Override
                public void onSuccess(Object arg) {
                    final UserProfile result = (UserProfile) arg;
                    // Cleared before any callback runs, so the store counts as idle when they are
                    // called.
                    pendingCall = null;
                    analytics.trackServerCall("Retrieve User Profile", startTime, true, null);
                    setProfile(result);
                    for (LoadListener<Void> listener : pendingCallbacks) {
                        listener.onSuccess(null, module.getContext());
                    }
                    pendingCallbacks.clear();
                    notifyListeners();
                }

                @Override
                public void onFailure(Throwable t) {
                    pendingCall = null;
                    analytics.trackServerCall("Retrieve User Profile", startTime, false, t);
                    state = state.withNone();
                    for (LoadListener<Void> listener : pendingCallbacks) {
                        // Each queued listener receives the error through ErrorReporter; profile
                        // listeners are not notified, and the stored profile is left as it was.
                        ErrorReporter.reportError(context, t, listener);
                    }
                    pendingCallbacks.clear();
                }
            });
        }
    }

    private void loadCountries() {
        // Parsed lazily and only once. A non-empty map is never reloaded, while a parse that
        // yields no country is retried on the next call.
        if (countriesByCode.isEmpty()) {
            Context c = context;
            XmlResourceParser document = c.getResources().getXml(
                    XmlRes.countries);
            try {
                int event = document.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {

                    if (event == XmlPullParser.START_TAG) {
                        String code = document.getAttributeValue(null, "code");
                        String name = document.getAttributeValue(null, "name");
                        // Any start tag with both attributes becomes a country. A later entry with
                        // the same code or upper-cased name replaces the earlier one.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                            String nameUpper = StringUtils.toUpper(name);
                            NamedEntry country = new NamedEntry(code, name, nameUpper);
                            countriesByCode.put(code, country);
                            countriesByName.put(nameUpper, country);
                        }
                    }
                    event = document.next();
                }
            } catch (Exception ignore) {
                // countries parsed before the error are kept
            } finally {
                // Closed even when parsing throws.
                document.close();
            }
        }
    }
}
