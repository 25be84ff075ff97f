package com.dorreto.ssl.client.exception;

import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.solvelix.connect.client.core.ClientException;

/**
 * A failed SSL settings servlet call whose error body was parsed into an ErrorResponse. The message
 * is the server's message; the original ClientException is kept as the cause.
 */
public class SSLManagerApiClientException extends ClientException {

    public SSLManagerApiClientException(ErrorResponse errorResponse, ClientException cause) {
        super(errorResponse.getMessage(), cause);
    }
}
