/*
 * Builds the hosted service's REST, form and XML request URLs and hands each operation to the
 * shared ApiClient for asynchronous execution, returning its TaskHandle. Most private endpoints
 * embed the userId field, so setUserId must be called before them. The paged list methods read
 * optional StatsRequest and TextKey parts from a CompositeKey to choose a user-wide, real-card or
 * virtual-card path and to add a search term. The stats and rule-set calls wrap the caller's
 * callback so they can post-process the result and stamp it with a PurchaseKey before forwarding
 * it.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.login.LoginManager.HttpMethod;
import com.sylatix.incgenhosted.mobile.model.Alert;
import com.sylatix.incgenhosted.mobile.model.AlertList;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardList;
import com.sylatix.incgenhosted.mobile.model.CategorySpending;
import com.sylatix.incgenhosted.mobile.model.DeviceRegistration;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incgenhosted.mobile.model.SpendSummary;
import com.sylatix.incgenhosted.mobile.model.StatusResponse;
import com.sylatix.incgenhosted.mobile.model.TermsState;
import com.sylatix.incgenhosted.mobile.model.Transaction;
import com.sylatix.incgenhosted.mobile.model.TransactionPage;
import com.sylatix.incgenhosted.mobile.model.UserProfile;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.cache.model.Page;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.comm.http.DeleteRequest;
import com.sylatix.incmobile.common.comm.json.GetOperation;
import com.sylatix.incmobile.common.comm.json.PostFormOperation;
import com.sylatix.incmobile.common.comm.json.PostOperation;
import com.sylatix.incmobile.common.comm.xml.XmlGetOperation;
import com.sylatix.incmobile.common.comm.xml.XmlOperation;
import com.sylatix.incmobile.common.comm.xml.XmlPostFormOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

@Singleton
public class CardService {
	@Inject
	private AppConfig endpoints;
	@Inject
	private ApiClient apiClient;
	/**
	 * Spliced into every /private/rest/users/ path when the URL is built, so a change affects only
	 * requests built afterwards.
	 */
	private String userId;

	public final String getBaseUrl() {
		return endpoints.getHostedBaseUrl();
	}

	public final TaskHandle sendHello(String email, TaskCallback<Document> callback, HttpMethod method) {
		// ApiClient.purgeUnmatchedCookies also clears the stored CSRF token, so the hello request
		// is sent without the previous session's token.
		apiClient.purgeUnmatchedCookies();

		String url = endpoints.getHostedBaseUrl();
		// The request_locale value is added only for English; other languages send no locale
		// parameter at all.
		String locale = Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? "en_US" : null;

		XmlOperation op;
		switch (method) {
			case GET:
				url += "/public/hello?email=" + Uri.encode(email) + (locale != null ? "&request_locale=" + locale : "");
				op = new XmlGetOperation("Get Hello", url, new ErrorResponseHandler<>());
				break;
			case POST:
				List<BasicNameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("email", email));
				if (locale != null) {
					params.add(new BasicNameValuePair("request_locale", locale));
				}

				// The POST variant carries email and locale as form fields rather than in the
				// query string.
				url = endpoints.getHostedBaseUrl() + "/public/hello";
				op = new XmlPostFormOperation("Post Hello", url, params, new ErrorResponseHandler<>());
				break;
			default:
				// Any other HttpMethod yields a null handle and sends nothing, so callers must
				// handle null.
				return null;
		}

		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle login(String username, String password, String securityAnswer, TaskCallback<StatusResponse> callback) {
		String instance = endpoints.getHostedBaseUrl();
		// Login posts to the API base URL, while the hosted base URL is passed separately to the
		// request object.
		String loginUrl = endpoints.getApiBaseUrl() + "/pkmslogin.form";
		LoginRequest req = new LoginRequest(instance, loginUrl, username, password, securityAnswer);
		return apiClient.executeAsync(req, callback);
	}

	public final TaskHandle changePassword(String oldPassword, String newPassword, TaskCallback<StatusResponse> callback) {
		String instance = endpoints.getHostedBaseUrl();
		String formUrl = endpoints.getApiBaseUrl() + "/pkmspasswd.form";
		ChangePasswordRequest req = new ChangePasswordRequest(instance, formUrl, oldPassword, newPassword);
		return apiClient.executeAsync(req, callback);
	}

	public final TaskHandle logout() {
		String instance = endpoints.getHostedBaseUrl();
		String formUrl = endpoints.getApiBaseUrl() + "/pkmslogout.form?logout";
		LogoutRequest req = new LogoutRequest(instance, formUrl);
		// No callback is given to executeAsync, so the logout result is not delivered to a caller.
		return apiClient.executeAsync(req, null);
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final TaskHandle acceptLegal(String tnc_accepted, String tnc_read, String privacy_accepted, String privacy_read, TaskCallback<Void> callback) {
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/acceptlegal/0";
		TermsState terms = new TermsState();
		terms.setTncAcceptedVersion(tnc_accepted);
		terms.setTncReadVersion(tnc_read);
		terms.setPrivacyAcceptedVersion(privacy_accepted);
		terms.setPrivacyReadVersion(privacy_read);
		// The four version strings travel as a JSON TermsState body; the response is read as Void.
		PostOperation<TermsState, Void> op = new PostOperation<TermsState, Void>("AcceptLegal", url, terms, Void.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getUserProfile(TaskCallback<UserProfile> callback) {
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId;
		// Unlike the POST hello, the locale here goes in the query string, and only for English.
		String locale = Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? "?request_locale=en_US" : "";
		GetOperation<UserProfile> op = new GetOperation<UserProfile>("GetUserProfile", url + locale, UserProfile.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getRuleSet(long cpnId, boolean real, TaskCallback<BudgetSnapshot> callback) {
		// Example: cpnId 42 with real false gives ".../users/{userId}/virtualcards/42/rulesets/0";
		// true would use realcards instead.
		String url = ((real)
				? endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + cpnId + "/rulesets/0"
				: endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + cpnId + "/rulesets/0");

		GetOperation<BudgetSnapshot> op = new GetOperation<>("GetRuleSet", url, BudgetSnapshot.class, new ErrorResponseHandler<>());
		// Rule sets bypass the cache on every call, while getVirtualCards bypasses it only for
		// searches.
		op.bypassCache();
		return apiClient.executeAsync(op, new TaskCallback<BudgetSnapshot>() {
			@Override
			public void onSuccess(BudgetSnapshot result) {
				if (result != null) {
					// The key records which card and which kind of card the snapshot belongs to; a
					// null result is forwarded as is without a key.
					result.setKey(new PurchaseKey(cpnId, real));
				}
				callback.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	public final TaskHandle setRuleSet(long cpnId, boolean real, BudgetSnapshot payload, TaskCallback<Void> callback) {
		String url = ((real)
				? endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + cpnId + "/rulesets/0"
				: endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + cpnId + "/rulesets/0");
		// Uses the same URL scheme as getRuleSet, so a read after a write addresses the same
		// resource.
		PostOperation<BudgetSnapshot, Void> op = new PostOperation<BudgetSnapshot, Void>("SetRuleSet", url, payload, Void.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getVirtualCards(int start, int end, CompositeKey key, TaskCallback<Page<VirtualCard>> callback) {
		GetOperation<CardList> op;

		String url;
		// With a StatsRequest part, the list is scoped to virtual cards under that real card id;
		// unlike getAlerts, isReal() is not consulted here.
		StatsRequest req = key.getPart(StatsRequest.class);
		if (req == null) {
			// The start and end values pass through unchanged; for example, 0 and 19 give
			// "?start=0&end=19".
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/?start=" + start + "&end=" + end;
		} else {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + req.getId() + "/virtualcards/?start=" + start + "&end=" + end;
		}

		TextKey query = key.getPart(TextKey.class);
		if (query != null) {
			// Form encoding is used here, so "gas station" becomes "gas+station".
			url += "&search=" + urlEncode(query.getValue());
		}

		op = new GetOperation<CardList>("GetVCNs", url, CardList.class, new ErrorResponseHandler<>());
		// Search results always bypass the cache; unfiltered pages follow the operation's default
		// caching.
		if (query != null) {
			op.bypassCache();
		}

		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle allocateVirtualCard(long cpnId, String alias, CalendarDate expirationDate, TaskCallback<VirtualCard> callback) {
		List<BasicNameValuePair> payload = new ArrayList<>();
		payload.add(new BasicNameValuePair("alias", alias));
		// The expirationDate must be non-null, since its toIsoString() form is sent as the
		// validUntil form field.
		payload.add(new BasicNameValuePair("validUntil", expirationDate.toIsoString()));
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + cpnId + "/virtualcards/";
		PostFormOperation<VirtualCard> op = new PostFormOperation<VirtualCard>("AllocateVcn", url, payload, VirtualCard.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getVirtualCardDetails(long cardId, TaskCallback<VirtualCard> callback) {
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + cardId;
		GetOperation<VirtualCard> op = new GetOperation<>("GetVcnDetails", url, VirtualCard.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle saveVirtualCard(VirtualCard card, TaskCallback<Void> callback) {
		// The card's cpnId selects the resource, and the whole card object is posted as the JSON
		// body.
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + card.getCpnId();
		PostOperation<VirtualCard, Void> op = new PostOperation<VirtualCard, Void>("SaveVcn", url, card, Void.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle deactivateVirtualCard(long cardId, TaskCallback<Void> callback) {
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + cardId;
		// Deactivation is an HTTP DELETE on the same path that getVirtualCardDetails reads.
		DeleteRequest op = new DeleteRequest("DeactivateVCN", url, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getAlerts(int start, int end, CompositeKey key, TaskCallback<Page<Alert>> callback) {
		GetOperation<AlertList> op;

		String url;
		StatsRequest req = key.getPart(StatsRequest.class);
		// There are three scopes: no StatsRequest means all of the user's alerts, real means a
		// real card's alerts, and otherwise a virtual card's alerts, all using the same paging
		// parameters.
		if (req == null) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/alerthistory/?start=" + start + "&end=" + end;
		} else if (req.isReal()) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + req.getId() + "/alerthistory/?start=" + start + "&end=" + end;
		} else {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + req.getId() + "/alerthistory/?start=" + start + "&end=" + end;
		}

		op = new GetOperation<AlertList>("GetAlerts", url, AlertList.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getAlertStats(PurchaseKey key, TaskCallback<CategorySpending> callback) {
		String url;
		// A cpnId of -1 requests user-wide stats. Otherwise isReal() chooses the realcards path
		// and false chooses virtualcards.
		if (key.getCpnId() == -1L) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/alerthistorystats/";
		} else if (key.isReal()) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + key.getCpnId() + "/alerthistorystats/";
		} else {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + key.getCpnId() + "/alerthistorystats/";
		}

		GetOperation<CategorySpending> op = new GetOperation<CategorySpending>("GetAlertsStats", url, CategorySpending.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, new TaskCallback<CategorySpending>() {
			@Override
			public void onSuccess(CategorySpending result) {
				if (result != null) {
					// The parsed object is replaced by sortedNonZeroCopy() before the key is set,
					// so the caller receives the copy.
					result = result.sortedNonZeroCopy();
					result.setKey(key);
				}
				callback.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	public final TaskHandle markAlertRead(long alertId, long cpnId, TaskCallback<Void> callback) {
		Alert data = new Alert();
		data.setAlertId(alertId);
		data.setCpnId(cpnId);
		// The endpoint takes a list, so a single alert is wrapped in a one-element AlertList
		// carrying only its two ids.
		AlertList payload = new AlertList(Collections.singletonList(data));
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/alerthistoryviewed/0";
		PostOperation<AlertList, Void> op = new PostOperation<AlertList, Void>("MarkAlertRead", url, payload, Void.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getPurchases(int start, int end, CompositeKey key, TaskCallback<Page<Transaction>> callback) {
		GetOperation<TransactionPage> op;

		String url;
		// Scope selection mirrors getAlerts: user-wide, a real card, or a virtual card, chosen by
		// the StatsRequest part.
		StatsRequest req = key.getPart(StatsRequest.class);
		if (req == null) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/purchasehistory/?start=" + start + "&end=" + end;
		} else if (req.isReal()) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + req.getId() + "/purchasehistory/?start=" + start + "&end=" + end;
		} else {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + req.getId() + "/purchasehistory/?start=" + start + "&end=" + end;
		}

		op = new GetOperation<TransactionPage>("GetPurchases", url, TransactionPage.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle getPurchaseStats(PurchaseKey key, TaskCallback<SpendSummary> callback) {
		String url;
		// As in getAlertStats, a cpnId of -1 selects user-wide purchase stats.
		if (key.getCpnId() == -1L) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/purchasehistorystats/";
		} else if (key.isReal()) {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/realcards/" + key.getCpnId() + "/purchasehistorystats/";
		} else {
			url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/virtualcards/" + key.getCpnId() + "/purchasehistorystats/";
		}

		GetOperation<SpendSummary> op = new GetOperation<SpendSummary>("GetPurchaseStats", url, SpendSummary.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, new TaskCallback<SpendSummary>() {
			@Override
			public void onSuccess(SpendSummary result) {
				if (result != null) {
					// The caller receives the sortedByAmount() result, not the parsed object, with
					// the key attached to it.
					result = result.sortedByAmount();
					result.setKey(key);
				}
				callback.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	public final TaskHandle registerPushToken(DeviceRegistration payload, TaskCallback<Void> callback) {
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/pushnotifications/0";
		PostOperation<DeviceRegistration, Void> op = new PostOperation<DeviceRegistration, Void>("RegisterPushToken", url, payload, Void.class, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	public final TaskHandle unregisterPushToken(DeviceRegistration payload, TaskCallback<Void> callback) {
		// The device token is form-encoded into the query string, and deviceType is sent as the
		// fixed value A.
		String url = endpoints.getHostedBaseUrl() + "/private/rest/users/" + userId + "/pushnotifications/0?token=" + urlEncode(payload.getDeviceToken()) + "&deviceType=A";
		DeleteRequest op = new DeleteRequest("UnregisterPushToken", url, new ErrorResponseHandler<>());
		return apiClient.executeAsync(op, callback);
	}

	/**
	 * UTF-8 support is required of every Java runtime, so the checked exception is rethrown
	 * unchecked; a null value makes URLEncoder.encode throw NullPointerException.
	 */
	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException();
		}
	}
}
