package com.dorreto.ssl.shared.dto.response;

/**
 * JSON body of a failed servlet call: a machine-readable code such as "KEYSTORE_NOT_FOUND" and a
 * message for the user.
 */
public class ErrorResponse {
    private String code;
    private String message;

    public ErrorResponse() {
    }

    public ErrorResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }
    public String getMessage() { return message; }
}
