/*
 * Holds the most recent CSRF token from the server. captureToken stores the last csrf-token header
 * of any 2xx response that carries a non-empty value, attachToken copies it onto outgoing
 * requests, and clear drops it. The AtomicReference lets request and response threads share it.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public final class CsrfTokenHandler {
	private volatile AtomicReference<String> token = new AtomicReference<>();

	public final void clear() {
		token.set(null);
	}

	public final void attachToken(HttpRequest req) {
		String v = token.get();
		if (v != null) {
			req.setHeader("csrf-token", v);
		}
	}

	public final void captureToken(HttpResponse resp) {
		int code = resp.getStatusLine().getStatusCode();
		// Error responses never replace the token, and neither does a missing or empty header, so
		// the previous token stays in place.
		if (code >= 200 && code < 300) {
			Header token = resp.getLastHeader("csrf-token");
			if (token != null && !TextUtils.isEmpty(token.getValue())) {
				this.token.set(token.getValue());
			}
		}
	}
}
