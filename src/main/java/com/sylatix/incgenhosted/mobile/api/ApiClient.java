/*
 * Configures the shared HTTP client that service calls go through. On construction it loads two
 * named persistent cookies and registers a Gson instance, with custom date and model adapters, and
 * an XML DocumentBuilder with the base client. Every request passes through onRequest, which
 * attaches the last captured CSRF token and an Accept-Language header. Every response passes
 * through onResponse, which captures a fresh token and turns a 403 into a scheduled logout plus a
 * SessionExpiredException. Purging cookies also drops the CSRF token, so both pieces of session
 * state are reset together.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CategorySpending;
import com.sylatix.incgenhosted.mobile.model.DateOnlyAdapter;
import com.sylatix.incgenhosted.mobile.model.IsoDateAdapter;
import com.sylatix.incgenhosted.mobile.model.OfferArrayDeserializer;
import com.sylatix.incgenhosted.mobile.model.PurchaseMapAdapter;
import com.sylatix.incgenhosted.mobile.model.SpendSummary;
import com.sylatix.incgenhosted.mobile.model.UnitArrayDeserializer;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incmobile.common.comm.http.HttpClientBase;
import com.sylatix.incmobile.common.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

@Singleton
public class ApiClient extends HttpClientBase {
	@Inject
	private LoginManager sessionController;

	private final CsrfTokenHandler csrfHandler = new CsrfTokenHandler();

	/**
	 * Constructor
	 *
	 * @param endpoints AppConfig metadata
	 * @param context   local context
	 */
	@Inject
	public ApiClient(AppConfig endpoints, Context context) throws Exception {
		// Passes true to the base constructor unless the config's trust-all-certificates flag is
		// set.
		super(context, !endpoints.isTrustAllCerts());
		loadPersistentCookies(Arrays.asList("eikoocnekotabr", "osfeikoocnekotabr"));

		registerInstance(new GsonBuilder().registerTypeAdapter(Date.class, new IsoDateAdapter())
				.registerTypeAdapter(CalendarDate.class, new DateOnlyAdapter())
				.registerTypeAdapter(BudgetSnapshot.class, new PurchaseMapAdapter())
				.registerTypeAdapter(CategorySpending.class, new OfferArrayDeserializer())
				.registerTypeAdapter(SpendSummary.class, new UnitArrayDeserializer())
				.excludeFieldsWithoutExposeAnnotation()
				.create(), Gson.class);

		registerInstance(DocumentBuilderFactory.newInstance().newDocumentBuilder(), DocumentBuilder.class);
	}

	@Override
	public final void purgeUnmatchedCookies() {
		super.purgeUnmatchedCookies();
		// Clearing the token along with the cookies keeps a token from the previous session off
		// the next request.
		csrfHandler.clear();
	}

	// Adds the CSRF token and the Accept-Language header to each outgoing request
	@Override
	protected final void onRequest(HttpRequest request, HttpContext state) {
		super.onRequest(request, state);
		csrfHandler.attachToken(request);

		// Any English locale, whatever its country, sends "en_US" with an underscore; for example,
		// Locale de_DE becomes "de_de" and then "de-de".
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
			request.setHeader("Accept-Language", "en_US");
		} else {
			final String lang = StringUtils.nonNull(Locale.getDefault().toString()).toLowerCase(Locale.getDefault());
			request.setHeader("Accept-Language", lang.replace('_', '-'));
		}
	}

	@Override
	protected final void onResponse(HttpResponse result, HttpContext state) {
		super.onResponse(result, state);
		// The token is captured before the status check, but CsrfTokenHandler only stores it for
		// 2xx responses, so a 403 never replaces it.
		csrfHandler.captureToken(result);
		// A 403 on any request is treated as an expired session: logout is scheduled and the
		// thrown exception stops normal handling of this response.
		if (result.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			sessionController.scheduleLogout(true, false, true);
			throw new SessionExpiredException(getContext());
		}
	}
}
