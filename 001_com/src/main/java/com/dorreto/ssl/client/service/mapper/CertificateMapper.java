/*
 * Converts certificate responses to CertificateInfo models one to one, keeping list order.
 */
package com.dorreto.ssl.client.service.mapper;

import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.model.CertificateInfo;

import java.util.List;
import java.util.stream.Collectors;

/** Turns the servlet's certificate JSON shape into the model; the response carries no password. */
public final class CertificateMapper {

    private CertificateMapper() {
    }

    public static CertificateInfo toModel(CertificateResponse response) {
        // Response getters feed the constructor in its argument order, with null in the ninth
        // slot.
        return new CertificateInfo(response.getAlias(), response.getSubject(), response.getIssuer(), response.getValidDate(),
                response.getExpiredDate(), response.getKeyAlgorithm(), response.getKeySize(), response.getSignatureAlgorithm(),
                null, response.getSans());
    }

    public static List<CertificateInfo> toModelList(List<CertificateResponse> responses) {
        // An empty list gives an empty list; a null list throws.
        return responses.stream().map(CertificateMapper::toModel).collect(Collectors.toList());
    }
}
