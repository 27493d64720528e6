/*
 * Restlet ClientResource that logs caught throwables and error statuses and replaces the redirect
 * handling. A redirect is followed only while the request entity can still be sent and fewer than
 * getMaxRedirects referrers have been recorded. Each hop records the current reference, points the
 * request at the Location target and handles it again.
 */
package com.pelviza.mobile.android.http.rest;

import java.util.ArrayList;
import java.util.List;

import com.pelviza.mobile.android.logging.AppLog;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Uniform;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.resource.ClientResource;

public class KMClientResource extends ClientResource { 

	public KMClientResource(Context context, Method method, String uri) {
		super(context, method, uri);
	}

	@Override
	protected void doCatch(Throwable throwable) {
		// super.doCatch is not called, so the throwable is only logged here.
		AppLog.error("UKGMobile", String.format("KMClientResource - Exception: %s", throwable));
	}

	@Override
	public void doError(Status status) {
		AppLog.error("UKGMobile", String.format("KMClientResource - Error: %s\nException: %s\nDescription: %s", status, status.getThrowable(), status.getUri()));
		super.doError(status);
	}

	@Override
	protected void redirect(Request request, Response response, List<Reference> referrers, 
			int repeatCounter, Uniform next) {
		Reference targetReference = response.getLocationRef();

		// An entity that was already consumed can't be sent again, so the redirect response is
		// left as it is.
		if (request.getEntity() != null && !request.isEntityAvailable()) {
			AppLog.warn("UKGMobile", "KMClientResource - Unable to follow the redirection because the request entity isn't available anymore.");
		}
		else {
			if (referrers == null) {
				referrers = new ArrayList<Reference>();
			}

			// With a maximum of 10, the referrer list holds 10 entries after ten hops, so the
			// eleventh redirect stops here.
			if (referrers.size() >= getMaxRedirects()) {
				AppLog.warn("UKGMobile", "KMClientResource - Unable to follow the redirection because the request the maximum number of redirections for a single call has been reached.");
			}
			else {
				referrers.add(request.getResourceRef());
				request.setResourceRef(targetReference);
				// repeatCounter restarts at 0 on each hop; the referrer list is what bounds the
				// chain.
				handle(request, response, referrers, 0, next);
			}
		}
	}
}
