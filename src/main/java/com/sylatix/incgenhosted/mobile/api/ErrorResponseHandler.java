/*
 * Turns an HTTP response into an exception. A JSON body whose first error code is E901 yields a
 * ServerException carrying that error's info; otherwise a 400 status gives BadRequestException and
 * any other status gives ServerException, so handle never returns normally.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.text.TextUtils;

import com.sylatix.incgenhosted.mobile.model.ErrorResponse;
import com.sylatix.incmobile.common.comm.error.BadRequestException;
import com.sylatix.incmobile.common.comm.error.ServerException;
import com.sylatix.incmobile.common.comm.http.OperationContext;
import com.sylatix.incmobile.common.comm.json.JsonParsers;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class ErrorResponseHandler<RSP> implements com.sylatix.incmobile.common.comm.http.ResponseHandler<RSP> {

    @Override
    public final RSP handle(OperationContext operationContext, HttpResponse response) throws Exception {
        if (response.getEntity() != null) {
            // The body is read to a string before the content type is checked, so it is consumed
            // even when it is not JSON.
            String response_str = EntityUtils.toString(response.getEntity());
            if (response.getEntity().getContentType() != null && response.getEntity().getContentType().getValue().startsWith("application/json")) {
                String error = "";
                // A body that fails to parse, or has a different first error code, leaves error
                // empty and falls through to the status-based exceptions below.
                try {
                    ErrorResponse errorResponse = JsonParsers.forContext(operationContext).parse(response_str, ErrorResponse.class);
                    if (TextUtils.equals(errorResponse.getFirstErrorCode(), "E901")) {
                        error = errorResponse.getFirstErrorInfo();
                    }
                } catch (Exception ex) {
                    // ignore
                }
                if (!TextUtils.isEmpty(error)) {
                    throw new ServerException(error);
                }
            }
        }
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new BadRequestException(operationContext.getContext());
        } else
            throw new ServerException(operationContext.getContext());
    }
}
