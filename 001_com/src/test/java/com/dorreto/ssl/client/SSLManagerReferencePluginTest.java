/*
 * Checks the SSL Manager reference plug-in's items: a single category, "SSL Helper Functions",
 * holding a GET and then a POST template, each of type drag-and-drop code calling SSLHelper with
 * host-name verification turned on.
 */
package com.dorreto.ssl.client;

import com.solvelix.connect.model.codetemplates.CodeTemplate;
import com.solvelix.connect.model.codetemplates.CodeTemplateProperties.CodeTemplateType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SSLManagerReferencePluginTest {

    @Test
    void listsTheTwoSslHelperTemplates() {
        Map<String, List<CodeTemplate>> items = new SSLManagerReferencePlugin("SSL Manager Reference Plugin").getReferenceItems();

        List<CodeTemplate> templates = items.get("SSL Helper Functions");
        // Exactly one category, so no other group of templates is offered.
        assertEquals(1, items.size());
        // The names are compared as a list, so the GET template must come before the POST one.
        assertEquals(List.of("HTTPS GET with SSLHelper", "HTTPS POST with SSLHelper"), templates.stream().map(CodeTemplate::getName).toList());
        assertTrue(templates.get(0).getCode().contains("SSLHelper.httpsGet(url, headers, sslParams, httpParams)"));
        assertTrue(templates.get(1).getCode().contains("SSLHelper.httpsPost(url, payload, headers, sslParams, httpParams)"));
        templates.forEach(t -> assertEquals(CodeTemplateType.DRAG_AND_DROP_CODE, t.getType()));
    }

    @Test
    void templatesVerifyTheHostName() {
        // The template name is the failure message, so a failing run shows which template lacks
        // the verification line.
        new SSLManagerReferencePlugin("SSL Manager Reference Plugin").getReferenceItems().get("SSL Helper Functions")
                .forEach(t -> assertTrue(t.getCode().contains("sslParams.put(\"hostnameVerify\", true);"), t.getName()));
    }
}
