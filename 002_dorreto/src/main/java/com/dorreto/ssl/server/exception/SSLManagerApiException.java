/*
 * Builds a WebApplicationException whose response has the given status and a JSON ErrorResponse
 * body of the code and message. The message also becomes the exception message.
 */
package com.dorreto.ssl.server.exception;

import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** An error answer of the servlet: the status and, as the JSON body, an ErrorResponse(code, message). */
public class SSLManagerApiException extends WebApplicationException {
    public SSLManagerApiException(Response.Status status, String code, String message) {
        super(message, Response.status(status).type(MediaType.APPLICATION_JSON).entity(json(code, message)).build());
    }

    /**
     * A serialization failure is wrapped in an IllegalStateException because the constructor
     * declares no checked exceptions and calls this inside super.
     */
    private static String json(String code, String message) {
        try {
            return JsonUtils.toJson(new ErrorResponse(code, message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
