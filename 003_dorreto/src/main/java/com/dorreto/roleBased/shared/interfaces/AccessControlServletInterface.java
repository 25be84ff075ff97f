/*
 * Declares the REST contract for the access control plugin: four operations under one base path
 * that check the license, read the plugin's properties, apply settings sent as Properties, and
 * look up a user's role id. Each method carries JAX-RS annotations for routing, Swagger
 * annotations for documentation and SolvelixOperation annotations that name the operation, and
 * each one can throw ClientException. No state is held here; callers and implementors share only
 * these method signatures.
 */
package com.dorreto.roleBased.shared.interfaces;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.client.core.api.Param;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Every endpoint below is relative to this base path and accepts and returns either XML or JSON,
 * chosen by content negotiation on the request.
 */
@Path("/plugins/accesscontrol")
@Tag(name = "Plugin Services")
@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public interface AccessControlServletInterface extends BaseServletInterface {
    // Runs as an asynchronous, non-audited operation; hidden = true keeps it, like each operation
    // here, out of the generated OpenAPI documentation.
    @POST
    @Path("/_licenseCheck")
    @Operation(summary = "Check whether the plugin has a valid license", hidden = true)
    @SolvelixOperation(name = "licenseCheck", display = "License Check", type = com.solvelix.connect.client.core.Operation.ExecuteType.ASYNC, auditable = false)
    boolean licenseCheck() throws ClientException;

    // Read-only and not audited; the response examples are referenced by relative path rather than
    // written inline.
    @GET
    @Path("/properties")
    @Operation(summary = "Returns RBAC plugin properties with merged Solvelix core user information", hidden = true)
    @ApiResponse(content = {@Content(mediaType = MediaType.APPLICATION_XML, examples = @ExampleObject(ref = "../apiexamples/properties_xml", name = "propertiesObject")),@Content(mediaType = MediaType.APPLICATION_JSON, examples = @ExampleObject(ref = "../apiexamples/properties_json", name = "propertiesObject"))})
    @SolvelixOperation(name = "getPluginPropertiesRefresh", display = "Get RBAC properties (merged users)", auditable = false)
    Properties getPluginPropertiesRefresh() throws ClientException;

    // The single Properties argument is the whole request body; this is the only operation here
    // that does not set auditable to false.
    @PUT
    @Path("/settings")
    @Operation(summary = "Applies RBAC settings with merge semantics.", hidden = true)
    @SolvelixOperation(name = "applyRbacSettings", display = "Apply RBAC settings")
    void applyRbacSettings(
            @Param("properties") @RequestBody(description = "RBAC settings to apply.", required = true, content = { @Content(mediaType = MediaType.APPLICATION_XML, examples = @ExampleObject(ref = "../apiexamples/properties_xml", name = "propertiesObject")), @Content(mediaType = MediaType.APPLICATION_JSON, examples = @ExampleObject(ref = "../apiexamples/properties_json", name = "propertiesObject")) }) Properties properties)
            throws ClientException;

    // userId is taken from the last path segment as an Integer, and the documented response
    // carries the role id as a UUID string.
    @GET
    @Path("/role/{userId}")
    @Operation(summary = "Get role for a specific user", hidden = true)
    @ApiResponse(content = @Content(mediaType = MediaType.APPLICATION_JSON, examples = @ExampleObject(value = "{ \"roleId\": \"550e8400-e29b-41d4-a716-446655440000\" }", name = "role")), description = "The role id assigned to the user.", responseCode = "200")
    @SolvelixOperation(name = "getRoleForUserId", display = "Get lookup group", auditable = false)
    String getRoleForUserId(
            @Param("userId") @Parameter(description = "The user id to retrieve role for.", required = true) @PathParam("userId") Integer userId)
            throws ClientException;

}
