/*
 * Declares the REST endpoints of the Cognito authenticator plugin under /plugins/cognito, which
 * the host client calls by the operation names in SolvelixOperation. There are two: a license
 * check, and a connection test against a Cognito user pool and app client. The secret access key
 * is excluded from the audit record of a connection test.
 */
package com.dorreto.solvelix.plugins.auth.cognito;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.Operation.ExecuteType;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.util.ConnectionTestResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Endpoints accept and return XML or JSON unless a method overrides this; testConnection takes
 * form fields instead, and each of its parameters carries the same name in Param and FormParam.
 */
@Path("/plugins/cognito")
@Tag(name = "Plugin Services")
@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public interface CognitoAuthenticatorServletInterface extends BaseServletInterface {
    // Hidden from the generated API docs, run asynchronously and not audited; it returns only
    // whether the license is valid.
    @POST
    @Path("/_licenseCheck")
    @Operation(summary = "Check whether the plugin has a valid license", hidden = true)
    @SolvelixOperation(name = "licenseCheck", display = "License Check", type = ExecuteType.ASYNC, auditable = false)
    boolean licenseCheck() throws ClientException;

    // Without an access id and key the server's default AWS credential chain is used.
    @POST
    @Path("/_testConnection")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Operation(summary = "Tests whether the Cognito user pool and app client can be reached with the given AWS credentials.")
    @SolvelixOperation(name = "testConnection", display = "Test Cognito Connection", type = ExecuteType.ASYNC, auditable = false)
    ConnectionTestResponse testConnection(
            @Param("region") @Parameter(description = "The AWS region id, e.g. us-east-1.", required = true) @FormParam("region") String region,
            @Param("userPoolId") @Parameter(description = "The user pool id.", required = true) @FormParam("userPoolId") String userPoolId,
            @Param("appClientId") @Parameter(description = "The app client id.", required = true) @FormParam("appClientId") String appClientId,
            @Param("awsAccessId") @Parameter(description = "The AWS access key id.") @FormParam("awsAccessId") String awsAccessId,
            @Param(value = "awsAccessKey", excludeFromAudit = true) @Parameter(description = "The AWS secret access key.") @FormParam("awsAccessKey") String awsAccessKey)
            throws ClientException;
}
