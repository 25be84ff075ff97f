package com.dorreto.solvelix.plugins.auth.cognito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorreto.test.Server;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.util.ConnectionTestResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CognitoStandIn;

/** Test Connection's rules, through the servlet proxy against the Cognito stand-in. */
class CognitoAuthenticatorServletTest {
    private static CognitoStandIn cognito;
    private static CognitoAuthenticatorServletInterface servlet;

    @BeforeAll
    static void setUp() throws Exception {
        cognito = new CognitoStandIn();
        cognito.addAccessId("AKIDTEST");
        cognito.addAppClient("eu-west-1_pool", "app1", "solvelix");
        System.setProperty("aws.endpointUrlCognitoIdentityProvider", cognito.endpoint());
        ExtensionController.getInstance().registerServlet(CognitoAuthenticatorServletInterface.class, CognitoAuthenticatorServlet.class);
        servlet = Server.login(81, "cognito").getServlet(CognitoAuthenticatorServletInterface.class);
    }

    @AfterAll
    static void tearDown() {
        System.clearProperty("aws.endpointUrlCognitoIdentityProvider");
        cognito.close();
    }

    @Test
    void missingPoolOrClientFailsWithTheReason() throws Exception {
        ConnectionTestResponse pool = servlet.testConnection("eu-west-1", "eu-west-1_none", "app1", "AKIDTEST", "secret");
        ConnectionTestResponse client = servlet.testConnection("eu-west-1", "eu-west-1_pool", "app2", "AKIDTEST", "secret");
        assertEquals(ConnectionTestResponse.Type.FAILURE, pool.getType());
        assertTrue(pool.getMessage().contains("User pool eu-west-1_none does not exist."), pool.getMessage());
        assertEquals(ConnectionTestResponse.Type.FAILURE, client.getType());
        assertTrue(client.getMessage().contains("User pool client app2 does not exist."), client.getMessage());
    }

    @Test
    void missingRegionFails() throws Exception {
        ConnectionTestResponse response = servlet.testConnection("", "eu-west-1_pool", "app1", "AKIDTEST", "secret");
        assertEquals(ConnectionTestResponse.Type.FAILURE, response.getType());
        assertTrue(response.getMessage().contains("region"), response.getMessage());
    }
}
