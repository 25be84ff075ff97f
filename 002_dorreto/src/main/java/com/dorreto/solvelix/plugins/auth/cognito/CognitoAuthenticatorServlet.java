/*
 * Serves the Cognito Authenticator plugin's server calls: a licence check by plugin name, and a
 * connection test against an AWS Cognito user pool. The connection test builds a Cognito client
 * for the given region and asks it to describe the app client in the user pool. It turns the
 * answer, or any runtime failure, into a ConnectionTestResponse and does not throw.
 */
package com.dorreto.solvelix.plugins.auth.cognito;

import com.dorreto.roleBased.server.license.LicenseCheck;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.util.ConnectionTestResponse;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.lang3.StringUtils;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.cognitoidentityprovider.CognitoIdentityProviderClient;
import software.amazon.awssdk.services.cognitoidentityprovider.model.UserPoolClientType;

/**
 * Server endpoint of the Cognito Authenticator plugin. The Cognito endpoint is the SDK's own unless
 * the SDK's system property aws.endpointUrlCognitoIdentityProvider overrides it.
 */
public class CognitoAuthenticatorServlet extends SolvelixServlet implements CognitoAuthenticatorServletInterface {
    /**
     * The same name is handed to the base servlet and to the licence check.
     */
    private static final String PLUGIN_NAME = "Cognito Authenticator";

    public CognitoAuthenticatorServlet(@Context HttpServletRequest request, @Context SecurityContext sc) {
        super(request, sc, PLUGIN_NAME);
    }

    @Override
    public boolean licenseCheck() {
        return LicenseCheck.execute(PLUGIN_NAME);
    }

    /** SUCCESS when the app client is found in the user pool; any failure answers FAILURE with its reason. */
    @Override
    public ConnectionTestResponse testConnection(String region, String userPoolId, String appClientId, String awsAccessId, String awsAccessKey) {
        // If the access id or the key is blank (null, empty or whitespace), the SDK's default
        // credential chain is used. Only when both are given are they used as static credentials.
        AwsCredentialsProvider credentials = StringUtils.isAnyBlank(awsAccessId, awsAccessKey) ? DefaultCredentialsProvider.create()
                : StaticCredentialsProvider.create(AwsBasicCredentials.create(awsAccessId, awsAccessKey));
        // The client is closed by try-with-resources after its one call, so each test opens its
        // own connection.
        try (CognitoIdentityProviderClient cognito = CognitoIdentityProviderClient.builder().region(Region.of(region)).credentialsProvider(credentials).build()) {
            // A missing pool or app client, or denied access, makes the SDK throw a runtime
            // exception, which lands in the catch below.
            UserPoolClientType client = cognito.describeUserPoolClient(r -> r.userPoolId(userPoolId).clientId(appClientId)).userPoolClient();
            return new ConnectionTestResponse(ConnectionTestResponse.Type.SUCCESS,
                    "Connected to app client " + client.clientName() + " of user pool " + client.userPoolId() + ".");
        } catch (RuntimeException e) {
            // This also covers failures while building the client, such as in resolving
            // credentials. The reason given is the exception's message.
            return new ConnectionTestResponse(ConnectionTestResponse.Type.FAILURE, "Connection failed: " + e.getMessage());
        }
    }
}
