package com.dorreto.roleBased.client.exception;

import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.solvelix.connect.client.core.ClientException;

/**
 * A failed RBAC servlet call whose error body was parsed into an ErrorResponse; the original
 * ClientException is kept as the cause.
 */
public class RbacClientException extends ClientException {
    public RbacClientException(ErrorResponse error, ClientException cause) {
        super(error.getMessage(), cause);
    }
}
