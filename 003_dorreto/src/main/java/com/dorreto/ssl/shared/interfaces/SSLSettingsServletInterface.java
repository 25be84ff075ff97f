/*
 * Declares the REST contract for the SSL plugin under /plugins/ssl: testing keystore access,
 * creating, reading, deleting and importing into keystores and truststores, exporting keys and
 * certificate chains, backing up and restoring settings, and certificate-expiry monitoring. Each
 * method is mapped three ways at once: JAX-RS annotations bind the HTTP verb, path and request
 * fields; the SolvelixOperation and Param annotations name the operation and its arguments; and
 * the Swagger annotations document it. Stores are addressed by a uid path segment and entries
 * inside them by an alias segment, so a client creates a store first, then creates or imports
 * entries, then reads, exports or deletes them. Most methods return a JSON document as a plain
 * String rather than a typed object.
 */
package com.dorreto.ssl.shared.interfaces;

import com.kaurpalang.solvelix.annotationsplugin.annotation.SolvelixApiProvider;
import com.kaurpalang.solvelix.annotationsplugin.type.ApiProviderType;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.Operation.ExecuteType;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.util.ConnectionTestResponse;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * Service interface that an implementing class fulfils. The interface-level Consumes and Produces
 * (XML and JSON) apply to every method that does not declare its own. Under JAX-RS a method-level
 * Consumes or Produces replaces them outright, which is how the form, multipart, JSON-only and
 * plain-text endpoints below get different media types. Every relative Path below is appended to
 * /plugins/ssl, so "keystores/{uid}" resolves to /plugins/ssl/keystores/{uid}.
 */
@Path("/plugins/ssl")
@Tag(name = "Plugin Services")
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@SolvelixApiProvider(type = ApiProviderType.SERVLET_INTERFACE)
public interface SSLSettingsServletInterface extends BaseServletInterface {
    // Interface fields are implicitly public static final, and a compile-time constant is required
    // to use the value as an annotation element. Every operation passes it as its permission
    // except testKeystore, validateKeystore, licenseCheck and getCertAlertPage, which set no
    // permission element. Changing this string therefore changes the permission name that all of
    // those other operations declare at once.
    String PERMISSION_ACCESS = "Access SSL";

    // Takes every input from the query string and sends no request body, so the password values
    // travel in the URL. The operation runs as ASYNC and is not auditable. isTruststore is a
    // primitive boolean, so under JAX-RS a request that omits it binds false rather than failing.
    // The result is a ConnectionTestResponse, documented through the same shared example
    // references used by the other two test endpoints.
    @POST
    @Path("/_testKeystore")
    @Operation(summary = "Tests whether you can read keystore/truststore.")
    @ApiResponse(content = {@Content(mediaType = "application/xml", examples = @ExampleObject(name = "connection_test_response_http", ref = "../apiexamples/connection_test_response_http_xml")), @Content(mediaType = "application/json", examples = @ExampleObject(name = "connection_test_response_http", ref = "../apiexamples/connection_test_response_http_json"))})
    @SolvelixOperation(name = "testKeystore", display = "Test Keystore Connection", type = ExecuteType.ASYNC, auditable = false)
    public ConnectionTestResponse testKeystore(
            @Param("keystorePath") @Parameter(description = "The path to the keystore.", required = true) @QueryParam("keystorePath") String keystorePath,
            @Param("keyStorePassword") @Parameter(description = "The keystore password.", required = true) @QueryParam("keyStorePassword") String keyStorePassword,
            @Param("certAlias") @Parameter(description = "The certificate alias.", required = true) @QueryParam("certAlias") String certAlias,
            @Param("certPassword") @Parameter(description = "The certificate password.", required = true) @QueryParam("certPassword") String certPassword,
            @Param("keystoreType") @Parameter(description = "The keystore type.", required = true) @QueryParam("keystoreType") String keystoreType,
            @Param("isTruststore") @Parameter(description = "Boolean if it is truststore.", required = true) @QueryParam("isTruststore") boolean isTruststore) throws ClientException;

    // Has the same summary and response type as testKeystore, but it takes the store settings as a
    // single Properties object instead of separate query fields. That parameter carries no JAX-RS
    // binding annotation, so it becomes the request entity and is read as XML or JSON according to
    // the interface-level Consumes. isTruststore is still read from the query string and binds
    // false when absent.
    @POST
    @Path("/_validateKeystore")
    @Operation(summary = "Tests whether you can read keystore/truststore.")
    @ApiResponse(content = {@Content(mediaType = "application/xml", examples = @ExampleObject(name = "connection_test_response_http", ref = "../apiexamples/connection_test_response_http_xml")), @Content(mediaType = "application/json", examples = @ExampleObject(name = "connection_test_response_http", ref = "../apiexamples/connection_test_response_http_json"))})
    @SolvelixOperation(name = "testKeystore", display = "Test Keystore Connection", type = ExecuteType.ASYNC, auditable = false)
    public ConnectionTestResponse validateKeystore(
            @Param("properties") @RequestBody(description = "description", content = {@Content(mediaType = "application/xml", schema = @Schema(implementation = Properties.class), examples = @ExampleObject(name = "propertiesObject", ref = "../apiexamples/properties_xml")), @Content(mediaType = "application/json", schema = @Schema(implementation = Properties.class), examples = @ExampleObject(name = "propertiesObject", ref = "../apiexamples/properties_json"))}) Properties properties,
            @Param("isTruststore") @Parameter(description = "Boolean if it is truststore.", required = true) @QueryParam("isTruststore") boolean isTruststore) throws ClientException;

    // Takes no arguments, runs as ASYNC and is not auditable. Unlike the CRUD operations, it
    // declares no permission element. It returns the same ConnectionTestResponse type as the two
    // keystore tests, so a client can handle all three results the same way.
    @POST
    @Path("/_licenseCheck")
    @Operation(summary = "Check plugin permission")
    @ApiResponse(content = {
            @Content(mediaType = "application/xml", examples = @ExampleObject(name = "connection_test_response_http", ref = "../apiexamples/connection_test_response_http_xml")),
            @Content(mediaType = "application/json", examples = @ExampleObject(name = "connection_test_response_http", ref = "../apiexamples/connection_test_response_http_json"))
            })
    @SolvelixOperation(name = "licenseCheck", display = "License Check", type = ExecuteType.ASYNC, auditable = false)
    public ConnectionTestResponse licenseCheck() throws ClientException;

    // Keystore CRUD Endpoints

    @POST
    @Path("/keystores")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Creates a new keystore.")
    @ApiResponse(
            responseCode = "200",
            description = "The created keystore returned as a JSON object.",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = {
                    @ExampleObject(
                        name = "keystore",
                        summary = "Example response for a successfully created keystore",
                        value = "{\n" +
                                "  \"uid\": \"myKeystore.JKS\",\n" +
                                "  \"name\": \"myKeystore\",\n" +
                                "  \"type\": \"JKS\",\n" +
                                "}"
                        )
                    }
                )
    )
    @SolvelixOperation(name = "createKeystore", display = "Create new keystore", permission = PERMISSION_ACCESS)
    public String createKeystore(
            @Param("name") @Parameter(description = "Keystore name", required = true, schema = @Schema(defaultValue = "myKeystore")) @FormParam("name") String name, 
            @Param("type") @Parameter(description = "Keystore type (must be one of JKS, JCEKS, PKCS12)", required = true, schema = @Schema(type = "string", allowableValues = { "JKS", "JCEKS", "PKCS12" }, defaultValue = "JKS")) @FormParam("type") String type, 
            @Param(value = "password", excludeFromAudit = true) @Parameter(description = "Keystore password", required = true, schema = @Schema(defaultValue = "changeit")) @FormParam("password") String password
    ) throws ClientException;

    
    // Shares the /keystores path with createKeystore. JAX-RS tells the two apart only by the HTTP
    // verb, GET here and POST there. The result is a JSON array string in which each element
    // carries uid, name and type. In the documented examples the uid is the name and type joined
    // by a dot: name myKeystore with type JKS is listed as myKeystore.JKS, and that uid string is
    // what the path-based operations below expect.
    @GET
    @Path("/keystores")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Returns all keystores.")
    @ApiResponse(
            responseCode = "200",
            description = "List of all keystores returned as a JSON array.",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = {
                    @ExampleObject(
                        name = "keystoreList",
                        summary = "Example response for a list of keystores",
                        value = "[\n" +
                          "  {\n" +
                          "    \"uid\": \"myKeystore.JKS\",\n" +
                          "    \"name\": \"myKeystore\",\n" +
                          "    \"type\": \"JKS\",\n" +
                          "  },\n" +
                          "  {\n" +
                          "    \"uid\": \"anotherKeystore.PKCS12\",\n" +
                          "    \"name\": \"anotherKeystore\",\n" +
                          "    \"type\": \"PKCS12\",\n" +
                          "  }\n" +
                          "]"
                        )
                    }
                )
            )
    @SolvelixOperation(name = "getAllKeystores", display = "Get keystore list", permission = PERMISSION_ACCESS)
    public String getAllKeystores() throws ClientException;

    // The uid is one path segment. The default JAX-RS template variable matches characters other
    // than '/', so a uid containing a slash cannot reach this method, while a dotted uid such as
    // myKeystore.JKS matches as a whole. The method returns one JSON object with the same uid,
    // name and type fields as each element of getAllKeystores.
    @GET
    @Path("/keystores/{uid}")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Returns a specific keystore by uid.")
    @ApiResponse(
            responseCode = "200",
            description = "The keystore returned as a JSON object.",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = @ExampleObject(
                    name = "keystore",
                    value = "{\n" +
                            "  \"uid\": \"myKeystore.JKS\",\n" +
                            "  \"name\": \"myKeystore\",\n" +
                            "  \"type\": \"JKS\",\n" +
                            "}"
                    )
                )
            )
    @SolvelixOperation(name = "getKeystoreByUid", display = "Get keystore", permission = PERMISSION_ACCESS)
    public String getKeystoreByUid(
            @Param("uid") @Parameter(description = "The unique uid of the keystore to retrieve.", required = true) @PathParam("uid") String uid
    ) throws ClientException;

    // Uses the same path as getKeystoreByUid and is selected by the DELETE verb. Because the
    // method returns void, JAX-RS answers a successful call with 204 No Content and no body, and
    // failures surface only as a ClientException.
    @DELETE
    @Path("/keystores/{uid}")
    @Operation(summary = "Delete a specific keystore.")
    @SolvelixOperation(name = "deleteKeystore", display = "Delete keystore", permission = PERMISSION_ACCESS)
    public void deleteKeystore(
            @Param("uid") @Parameter(description = "The unique uid of the keystore to delete.", required = true) @PathParam("uid") String uid
    ) throws ClientException;

    // ---------- Certs

    @POST
    @Path("/keystores/{uid}/certificates")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Creates a new self-signed certificate and stores it in the keystore.")
    @ApiResponse(
            responseCode = "200",
            description = "Successfully created certificate",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = {
                    @ExampleObject(
                        name = "CertificateInfo response",
                        value = "{\n" +
                                "  \"alias\": \"mycert\",\n" +
                                "  \"subject\": \"CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US\",\n" +
                                "  \"issuer\": \"CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US\",\n" +
                                "  \"validDate\": \"2025-08-06T00:00:00Z\",\n" +
                                "  \"expiredDate\": \"2026-08-06T00:00:00Z\",\n" +
                                "  \"keyAlgorithm\": \"RSA\",\n" +
                                "  \"keySize\": \"2048\",\n" +
                                "  \"signatureAlgorithm\": \"SHA256withRSA\",\n" +
                                "  \"sans\": [\"example.com\"]\n" +
                                "}"
                    )
                }
            )
    )
    @SolvelixOperation(name = "createCertificate", display = "Create certificate", permission = PERMISSION_ACCESS)
    public String createCertificate(
            @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
            @Param("alias") @Parameter(description = "Certificate alias", required = true, schema = @Schema(example = "mycert")) @FormDataParam("alias") String alias,
            @Param("subject") @Parameter(description = "Subject DN", required = true, schema = @Schema(example = "CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US")) @FormDataParam("subject") String subject,
            @Param("issuer") @Parameter(description = "Issuer DN (self-signed: same as subject)", required = true, schema = @Schema(example = "CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US")) @FormDataParam("issuer") String issuer,
            @Param("validDate") @Parameter(description = "Validity start (ISO-8601 UTC)", required = true, schema = @Schema(example = "2025-08-06T00:00:00Z")) @FormDataParam("validDate") String validDate,
            @Param("expiredDate") @Parameter(description = "Validity end (ISO-8601 UTC)", required = true, schema = @Schema(example = "2026-08-06T00:00:00Z")) @FormDataParam("expiredDate") String expiredDate,
            @Param("keyAlgorithm") @Parameter(description = "Key algorithm", required = true, schema = @Schema(type = "string", allowableValues = { "RSA" }, defaultValue = "RSA")) @FormDataParam("keyAlgorithm") String keyAlgorithm,
            @Param("keySize") @Parameter(description = "Key size", required = true, schema = @Schema(type = "string", allowableValues = { "1024", "2048", "3072", "4096" }, defaultValue = "1024")) @FormDataParam("keySize") String keySize,
            @Param("signatureAlgorithm") @Parameter(description = "Signature algorithm", required = true, schema = @Schema(type = "string", allowableValues = {"SHA1withRSA","SHA224withRSA","SHA256withRSA","SHA384withRSA","SHA512withRSA"}, defaultValue = "SHA512withRSA")) @FormDataParam("signatureAlgorithm") String signatureAlgorithm,
            @Param(value = "password", excludeFromAudit = true) @Parameter(description = "Private key password", required = true, schema = @Schema(example = "changeit")) @FormDataParam("password") String password,
            @Param("sans") @Parameter(description = "Subject Alternative Names. Repeat the field to add multiple. Each SAN must not contain a comma (`,`).") @FormDataParam("sans") Set<String> sans
    ) throws ClientException;

    // Nested under a keystore uid, so the uid must first be obtained from createKeystore or
    // getAllKeystores. The result is a JSON array with one metadata object per entry. In the
    // documented shape, keySize is a string rather than a number, and the sans array may mix host
    // names with IP addresses, as the example does with example.com and 192.168.1.10.
    @GET
    @Path("/keystores/{uid}/certificates")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Retrieves all certificates from a specific keystore.",
               description = "Returns metadata for each certificate, including subject, issuer, validity dates, algorithms, and SANs.")
    @ApiResponse(
        responseCode = "200",
        description = "Successfully retrieved certificates",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = {
                @ExampleObject(
                    name = "Successful response",
                    value =
                        "[\n" +
                        "  {\n" +
                        "    \"alias\": \"mycert\",\n" +
                        "    \"subject\": \"CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US\",\n" +
                        "    \"issuer\": \"CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US\",\n" +
                        "    \"validDate\": \"2025-08-06T00:00:00.000+00:00\",\n" +
                        "    \"expiredDate\": \"2026-08-06T00:00:00.000+00:00\",\n" +
                        "    \"keyAlgorithm\": \"RSA\",\n" +
                        "    \"keySize\": \"2048\",\n" +
                        "    \"signatureAlgorithm\": \"SHA256withRSA\",\n" +
                        "    \"sans\": [\n" +
                        "      \"example.com\",\n" +
                        "      \"192.168.1.10\"\n" +
                        "    ]\n" +
                        "  }\n" +
                        "]"
                )
            }
        )
    )
    @SolvelixOperation(name = "getAllCertificates", display = "Get all certificates", permission = PERMISSION_ACCESS)
    public String getAllCertificates(
        @Param("uid") @Parameter(description = "The unique ID of the keystore to retrieve certificates from.", required = true)
        @PathParam("uid") String uid
    ) throws ClientException;

    // Both uid and alias are single path segments, so an alias containing '/' cannot be addressed
    // here. The method returns one JSON object with the same fields as each element of
    // getAllCertificates, which lets a client treat a single lookup and a list entry alike.
    @GET
    @Path("/keystores/{uid}/certificates/{alias}")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Retrieves a specific certificate by alias from a keystore.")
    @ApiResponse(
        responseCode = "200",
        description = "Successfully retrieved certificate",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = {
                @ExampleObject(
                    name = "Successful response",
                    value =
                        "{\n" +
                        "  \"alias\": \"mycert\",\n" +
                        "  \"subject\": \"CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US\",\n" +
                        "  \"issuer\": \"CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US\",\n" +
                        "  \"validDate\": \"2025-08-06T00:00:00.000+00:00\",\n" +
                        "  \"expiredDate\": \"2026-08-06T00:00:00.000+00:00\",\n" +
                        "  \"keyAlgorithm\": \"RSA\",\n" +
                        "  \"keySize\": \"2048\",\n" +
                        "  \"signatureAlgorithm\": \"SHA256withRSA\",\n" +
                        "  \"sans\": [\n" +
                        "    \"example.com\",\n" +
                        "    \"192.168.1.10\"\n" +
                        "  ]\n" +
                        "}"
                )
            }
        )
    )
    @SolvelixOperation(name = "getCertificate", display = "Get a certificate by alias", permission = PERMISSION_ACCESS)
    public String getCertificate(
        @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the certificate to retrieve.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    // Shares its path template with getCertificate and is selected by DELETE. Because it returns
    // void, success is a 204 with no body. The uid scopes the delete, so the same alias in another
    // keystore is a separate entry.
    @DELETE
    @Path("/keystores/{uid}/certificates/{alias}")
    @Operation(summary = "Deletes a certificate from the keystore by alias.")
    @SolvelixOperation(name = "deleteCertificate", display = "Delete certificate", permission = PERMISSION_ACCESS)
    public void deleteCertificate(
        @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the certificate to delete.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    // Mixes three binding sources in one request. uid comes from the path, alias and password come
    // from the query string, and the two PEM files come from multipart parts named privateKeyFile
    // and certificateChainFile. The Param names for those files are privateKeyStream and
    // certificateChainStream, so renaming a form field does not rename the operation argument, or
    // the reverse. Only the password is excluded from audit. The documented result is a JSON array
    // of certificate metadata.
    @POST
    @Path("/keystores/{uid}/certificates/import")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Imports a private key and certificate chain into the keystore.")
    @ApiResponse(
        responseCode = "200",
        description = "Successfully imported certificate",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = {
                @ExampleObject(
                    name = "Successful response",
                    value = "[\n" +
                        "  {\n" +
                        "    \"alias\": \"mycert\",\n" +
                        "    \"subject\": \"CN=My CA, O=Trusted Org, C=US\",\n" +
                        "    \"issuer\": \"CN=My CA, O=Trusted Org, C=US\",\n" +
                        "    \"validDate\": \"2025-01-01T00:00:00.000+00:00\",\n" +
                        "    \"expiredDate\": \"2035-01-01T00:00:00.000+00:00\",\n" +
                        "    \"keyAlgorithm\": \"RSA\",\n" +
                        "    \"keySize\": \"2048\",\n" +
                        "    \"signatureAlgorithm\": \"SHA256withRSA\",\n" +
                        "    \"sans\": []\n" +
                        "  }\n" +
                        "]"
                )
            }
        )
    )
    @SolvelixOperation(name = "importCertificate", display = "Import Private Key and Certificate Chain", permission = PERMISSION_ACCESS)
    public String importCertificate(
        @Param("uid") @Parameter(description = "The unique uid of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The certificate alias.", required = true) @QueryParam("alias") String alias,
        @Param(value = "password", excludeFromAudit = true) @Parameter(description = "The certificate password.", required = true) @QueryParam("password") String password,
        @Param("privateKeyStream") @Parameter(description = "Private key in PEM format.", schema = @Schema(description = "Private key in PEM format.", type = "string", format = "binary"), required = true) @FormDataParam("privateKeyFile") InputStream privateKeyStream,
        @Param("certificateChainStream") @Parameter(description = "Certificate chain in PEM format.", schema = @Schema(description = "Certificate chain in PEM format.", type = "string", format = "binary"), required = true) @FormDataParam("certificateChainFile") InputStream certificateChainStream
    ) throws ClientException;

    // Destination fields come from the path and query string, and source fields come from
    // multipart parts. The source file and both source passwords are excluded from audit, but the
    // source type and alias are not. sourceStorePassword and sourceKeyPassword are not required,
    // so an omitted part reaches the method as null. sourceType is documented as one of JKS, JCEKS
    // or PKCS12, matching the types offered by createKeystore.
    @POST
    @Path("/keystores/{uid}/certificates/import-from-keystore")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
        summary = "Imports a private key and certificate chain from a source keystore into the destination keystore.",
        description =
            "Uploads a source keystore (JKS/JCEKS/PKCS12), extracts the specified private key + certificate chain by alias, and writes them to the destination keystore identified by 'uid'. " +
            "The 'password' parameter is the destination entry password passed to KeyStore.setKeyEntry." +
            "If the destination alias already exists, the request should fail (e.g., 409)."
    )
    @ApiResponse(
        responseCode = "200",
        description = "Successfully imported certificate",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = { 
                @ExampleObject(name = "Successful response",
                    value = "[{ \"alias\":\"my-alias\", \"subject\":\"CN=Leaf, O=Org, C=US\", \"issuer\":\"CN=CA, O=Org, C=US\", \"validDate\":\"2025-01-01T00:00:00.000+00:00\", \"expiredDate\":\"2035-01-01T00:00:00.000+00:00\", \"keyAlgorithm\":\"RSA\", \"keySize\":\"2048\", \"signatureAlgorithm\":\"SHA256withRSA\", \"sans\":[] }]") })
    )
    @SolvelixOperation(name = "importFromKeystore", display = "Import Private Key and Certificate Chain from source keystore into the destination keystore", permission = PERMISSION_ACCESS)
    public String importFromKeystore(
        // Destination
        @Param("uid") @Parameter(description = "The destination keystore uid.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "Destination entry alias in the destination keystore.", required = true) @QueryParam("alias") String alias,
        @Param(value = "password", excludeFromAudit = true) @Parameter(description = "Destination entry password (KeyStore.setKeyEntry). No fallback to the keystore password. If the keystore type requires it, the request will fail.", required = true) @QueryParam("password") String password,

        // Source
        @Param(value = "sourceKeystoreFile", excludeFromAudit = true) @Parameter(description = "Source keystore file (JKS, JCEKS or PKCS12).", schema = @Schema(type = "string", format = "binary"), required = true) @FormDataParam("sourceKeystoreFile") InputStream sourceKeystoreFile,
        @Param("sourceType") @Parameter(description = "Source keystore type: JKS, JCEKS or PKCS12.", schema = @Schema(allowableValues = { "JKS", "JCEKS", "PKCS12" }), required = true) @FormDataParam("sourceType") String sourceType,
        @Param(value = "sourceStorePassword", excludeFromAudit = true) @Parameter(description = "Password for opening the source keystore. May be null if the keystore is unprotected.", required = false) @FormDataParam("sourceStorePassword") String sourceStorePassword,
        @Param("sourceKeyAlias") @Parameter(description = "Alias of the private key entry inside the source keystore.", required = true) @FormDataParam("sourceKeyAlias") String sourceKeyAlias,
        @Param(value = "sourceKeyPassword", excludeFromAudit = true) @Parameter(description = "Password for the private key entry in the source keystore (optional).", required = false) @FormDataParam("sourceKeyPassword") String sourceKeyPassword
    ) throws ClientException;

    // Export endpoints

    @GET
    @Path("/keystores/{uid}/certificates/{alias}/export/chain")
    @Operation(summary = "Exports the certificate chain for a keystore entry in PEM format.")
    @ApiResponse(
        responseCode = "200",
        description = "PEM-encoded certificate chain",
        content = @Content(
            mediaType = MediaType.TEXT_PLAIN,
            examples = @ExampleObject(
                name = "PEM Certificate Chain",
                value =
                    "-----BEGIN CERTIFICATE-----\n" +
                    "...\n" +
                    "-----END CERTIFICATE-----\n" +
                    "-----BEGIN CERTIFICATE-----\n" +
                    "...\n" +
                    "-----END CERTIFICATE-----"
            )
        )
    )
    @SolvelixOperation(name = "exportCertificateChain", display = "Export certificate chain", permission = PERMISSION_ACCESS)
    public String exportCertificateChain(
        @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the certificate entry.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    // The operation is registered as exportCertificateChainAsKeystore, not under the method name,
    // so callers of the operation layer use that name. keystorePassword is read from the
    // url-encoded form body, while format is read from the query string. The response is
    // documented as a base64 string of keystore bytes, so a client must decode it to obtain the
    // keystore file.
    @POST
    @Path("/keystores/{uid}/certificates/{alias}/export/certificate-private-key")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Operation(summary = "Exports the certificate chain with private key as JKS/JCEKS/PKCS12 keystore.")
    @ApiResponse(
        responseCode = "200",
        description = "Base64-encoded keystore bytes"
    )
    @SolvelixOperation(name = "exportCertificateChainAsKeystore", display = "Export certificate with private key", permission = PERMISSION_ACCESS)
    public String exportCertificateWithPrivateKey(
        @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the certificate entry.", required = true) @PathParam("alias") String alias,
        @Param(value = "keystorePassword", excludeFromAudit = true) @Parameter(description = "The keystore password to verify access.", required = true) @FormParam("keystorePassword") String keystorePassword,
        @Param("format") @Parameter(description = "Export format: JKS, JCEKS, or PKCS12.", required = true) @QueryParam("format") String format
    ) throws ClientException;

    // Unlike exportCertificateWithPrivateKey, both keystorePassword and format are read from the
    // url-encoded form body, so a client written for one export endpoint cannot reuse its request
    // layout for the other. The documented formats are PEM_PKCS1, PEM_PKCS8, PEM_PKCS8_ENCRYPTED,
    // DER and PKCS12. The response text is PEM for the PEM variants and base64 for the binary
    // ones.
    @POST
    @Path("/keystores/{uid}/certificates/{alias}/export/private-key")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Operation(summary = "Export private key with keystore password.")
    @ApiResponse(
        responseCode = "200",
        description = "PEM string or base64 bytes (for DER/PKCS12)"
    )
    @SolvelixOperation(name = "exportPrivateKey", display = "Export private key", permission = PERMISSION_ACCESS)
    public String exportPrivateKey(
        @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the key entry.", required = true) @PathParam("alias") String alias,
        @Param(value = "keystorePassword", excludeFromAudit = true) @Parameter(description = "Keystore password to verify access.", required = true) @FormParam("keystorePassword") String keystorePassword,
        @Param("format") @Parameter(description = "Export format. Supported values: PEM_PKCS1, PEM_PKCS8, PEM_PKCS8_ENCRYPTED, DER, PKCS12", required = true) @FormParam("format") String format
    ) throws ClientException;

    // This is a plain GET that takes no password, unlike the private-key exports, which use POST
    // with a form body. Its method-level Produces of text/plain replaces the interface default, so
    // the returned String is sent as the raw PEM text, for example a BEGIN PUBLIC KEY block,
    // rather than being wrapped in JSON or XML.
    @GET
    @Path("/keystores/{uid}/certificates/{alias}/export/public-key")
    @Produces(MediaType.TEXT_PLAIN)
    @Operation(summary = "Exports the public key for a keystore entry in PEM format.")
    @ApiResponse(
        responseCode = "200",
        description = "PEM-encoded public key",
        content = @Content(
            mediaType = MediaType.TEXT_PLAIN,
            examples = @ExampleObject(
                name = "PEM Public Key",
                value =
                    "-----BEGIN PUBLIC KEY-----\n" +
                    "MIIBI...snip...\n" +
                    "-----END PUBLIC KEY-----"
            )
        )
    )
    @SolvelixOperation(name = "exportPublicKey", display = "Export public key", permission = PERMISSION_ACCESS)
    public String exportPublicKey(
        @Param("uid") @Parameter(description = "The unique ID of the keystore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the certificate entry.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    // Truststore CRUD Endpoints

    @POST
    @Path("/truststores")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Creates a new truststore.")
    @ApiResponse(
            responseCode = "200",
            description = "The created truststore returned as a JSON object.",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = {
                    @ExampleObject(
                        name = "truststore",
                        summary = "Example response for a successfully created truststore",
                        value = "{\n" +
                                "  \"uid\": \"myTruststore.JKS\",\n" +
                                "  \"name\": \"myTruststore\",\n" +
                                "  \"type\": \"JKS\",\n" +
                                "}"
                        )
                    }
                )
    )
    @SolvelixOperation(name = "createTruststore", display = "Create new truststore", permission = PERMISSION_ACCESS)
    public String createTruststore(
            @Param("name") @Parameter(description = "Truststore name", required = true, schema = @Schema(defaultValue = "myTruststore")) @FormParam("name") String name, 
            @Param("type") @Parameter(description = "Truststore type (must be one of JKS, JCEKS, PKCS12)", required = true, schema = @Schema(type = "string", allowableValues = { "JKS", "JCEKS", "PKCS12" }, defaultValue = "JKS")) @FormParam("type") String type, 
            @Param(value = "password", excludeFromAudit = true) @Parameter(description = "Truststore password", required = true, schema = @Schema(defaultValue = "changeit")) @FormParam("password") String password
    ) throws ClientException;

    // Mirrors getAllKeystores on the /truststores path and is told apart from createTruststore by
    // the GET verb. Each element of the returned JSON array has the same uid, name and type
    // fields. The examples again show a uid formed from the name and type joined by a dot.
    @GET
    @Path("/truststores")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Returns all truststores.")
    @ApiResponse(
            responseCode = "200",
            description = "List of all truststores returned as a JSON array.",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = {
                    @ExampleObject(
                        name = "truststoreList",
                        summary = "Example response for a list of truststores",
                        value = "[\n" +
                          "  {\n" +
                          "    \"uid\": \"myTruststore.JKS\",\n" +
                          "    \"name\": \"myTruststore\",\n" +
                          "    \"type\": \"JKS\",\n" +
                          "  },\n" +
                          "  {\n" +
                          "    \"uid\": \"anotherTruststore.PKCS12\",\n" +
                          "    \"name\": \"anotherTruststore\",\n" +
                          "    \"type\": \"PKCS12\",\n" +
                          "  }\n" +
                          "]"
                        )
                    }
                )
            )
    @SolvelixOperation(name = "getAllTruststores", display = "Get truststore list", permission = PERMISSION_ACCESS)
    public String getAllTruststores() throws ClientException;

    // As with keystores, the uid is a single path segment, so a dotted uid such as
    // myTruststore.JKS matches while one containing '/' does not. The method returns one JSON
    // object describing the truststore.
    @GET
    @Path("/truststores/{uid}")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Returns a specific truststore by uid.")
    @ApiResponse(
            responseCode = "200",
            description = "The truststore returned as a JSON object.",
            content = @Content(
                mediaType = MediaType.APPLICATION_JSON,
                examples = @ExampleObject(
                    name = "truststore",
                    value = "{\n" +
                            "  \"uid\": \"myTruststore.JKS\",\n" +
                            "  \"name\": \"myTruststore\",\n" +
                            "  \"type\": \"JKS\",\n" +
                            "}"
                    )
                )
            )
    @SolvelixOperation(name = "getTruststoreByUid", display = "Get truststore", permission = PERMISSION_ACCESS)
    public String getTruststoreByUid(
            @Param("uid") @Parameter(description = "The unique uid of the truststore to retrieve.", required = true) @PathParam("uid") String uid
    ) throws ClientException;

    // Selected by DELETE on the same path as getTruststoreByUid. Because it returns void, a
    // successful call yields 204 No Content.
    @DELETE
    @Path("/truststores/{uid}")
    @Operation(summary = "Delete a specific truststore.")
    @SolvelixOperation(name = "deleteTruststore", display = "Delete truststore", permission = PERMISSION_ACCESS)
    public void deleteTruststore(
            @Param("uid") @Parameter(description = "The unique uid of the truststore to delete.", required = true) @PathParam("uid") String uid
    ) throws ClientException;

    // ---------- Trusted Certificate CRUD Endpoints

    @GET
    @Path("/truststores/{uid}/certificates")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Retrieves all trusted certificates from a specific truststore.",
               description = "Returns metadata for each trusted certificate, including subject, issuer, validity dates, algorithms, and SANs.")
    @ApiResponse(
        responseCode = "200",
        description = "Successfully retrieved trusted certificates",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = {
                @ExampleObject(
                    name = "Successful response",
                    value =
                        "[\n" +
                        "  {\n" +
                        "    \"alias\": \"ca-cert\",\n" +
                        "    \"subject\": \"CN=My CA, O=Trusted Org, C=US\",\n" +
                        "    \"issuer\": \"CN=My CA, O=Trusted Org, C=US\",\n" +
                        "    \"validDate\": \"2025-01-01T00:00:00.000+00:00\",\n" +
                        "    \"expiredDate\": \"2035-01-01T00:00:00.000+00:00\",\n" +
                        "    \"keyAlgorithm\": \"RSA\",\n" +
                        "    \"keySize\": \"2048\",\n" +
                        "    \"signatureAlgorithm\": \"SHA256withRSA\",\n" +
                        "    \"sans\": []\n" +
                        "  }\n" +
                        "]"
                )
            }
        )
    )
    @SolvelixOperation(name = "getAllTrustedCertificates", display = "Get all trusted certificates", permission = PERMISSION_ACCESS)
    public String getAllTrustedCertificates(
        @Param("uid") @Parameter(description = "The unique ID of the truststore to retrieve certificates from.", required = true)
        @PathParam("uid") String uid
    ) throws ClientException;

    // Returns the same metadata fields as a keystore certificate lookup. For a trusted entry the
    // sans array can be empty, as in the documented example. Both uid and alias must each fit in
    // one path segment.
    @GET
    @Path("/truststores/{uid}/certificates/{alias}")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Retrieves a specific trusted certificate by alias from a truststore.")
    @ApiResponse(
        responseCode = "200",
        description = "Successfully retrieved trusted certificate",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = {
                @ExampleObject(
                    name = "Successful response",
                    value =
                        "{\n" +
                        "  \"alias\": \"ca-cert\",\n" +
                        "  \"subject\": \"CN=Trusted CA, O=ExampleOrg, C=US\",\n" +
                        "  \"issuer\": \"CN=Trusted CA, O=ExampleOrg, C=US\",\n" +
                        "  \"validDate\": \"2025-01-01T00:00:00.000+00:00\",\n" +
                        "  \"expiredDate\": \"2035-01-01T00:00:00.000+00:00\",\n" +
                        "  \"keyAlgorithm\": \"RSA\",\n" +
                        "  \"keySize\": \"2048\",\n" +
                        "  \"signatureAlgorithm\": \"SHA256withRSA\",\n" +
                        "  \"sans\": []\n" +
                        "}"
                )
            }
        )
    )
    @SolvelixOperation(name = "getTrustedCertificate", display = "Get a trusted certificate by alias", permission = PERMISSION_ACCESS)
    public String getTrustedCertificate(
        @Param("uid") @Parameter(description = "The unique ID of the truststore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the trusted certificate to retrieve.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    // DELETE on the same template as getTrustedCertificate. Because it returns void, success is a
    // 204 with no body.
    @DELETE
    @Path("/truststores/{uid}/certificates/{alias}")
    @Operation(summary = "Deletes a trusted certificate from the truststore by alias.")
    @SolvelixOperation(name = "deleteTrustedCertificate", display = "Delete trusted certificate", permission = PERMISSION_ACCESS)
    public void deleteTrustedCertificate(
        @Param("uid") @Parameter(description = "The unique ID of the truststore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the trusted certificate to delete.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    // Takes no destination entry password and no source key password, which distinguishes it from
    // importFromKeystore. uid comes from the path, alias from the query string, and the source
    // fields from multipart parts. The source file and store password are excluded from audit.
    // sourceStorePassword is not required, so an omitted part arrives as null. The documented
    // result is a JSON array.
    @POST
    @Path("/truststores/{uid}/certificates/import-from-truststore")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
        summary = "Imports a trusted certificate (no private key) from a source truststore into the destination truststore.",
        description =
            "Uploads a source truststore (JKS/JCEKS/PKCS12), extracts the certificate by alias, "
        +   "and writes it to the destination truststore identified by 'uid' as a trusted certificate entry. "
        +   "If the destination alias already exists, the request should fail (e.g., 409)."
    )
    @ApiResponse(
        responseCode = "200",
        description = "Successfully imported certificate(s)",
        content = @Content(
            mediaType = MediaType.APPLICATION_JSON,
            examples = {
                @ExampleObject(
                    name = "Successful response",
                    value =
                        "[{ \"alias\":\"root-ca\", \"subject\":\"CN=Root CA, O=Org, C=US\", \"issuer\":\"CN=Root CA, O=Org, C=US\", " +
                        "\"validDate\":\"2020-01-01T00:00:00.000Z\", \"expiredDate\":\"2040-01-01T00:00:00.000Z\", " +
                        "\"keyAlgorithm\":\"RSA\", \"keySize\":\"4096\", \"signatureAlgorithm\":\"SHA256withRSA\", \"sans\":[] }]"
                )
            }
        )
    )
    @SolvelixOperation(name = "importFromTruststore", display = "Import Trusted Certificate from source truststore into the destination truststore", permission = PERMISSION_ACCESS)
    public String importFromTruststore(
        // Destination
        @Param("uid") @Parameter(description = "The destination keystore uid.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "Destination entry alias in the destination keystore.", required = true) @QueryParam("alias") String alias,

        // Source
        @Param(value = "sourceTruststoreFile", excludeFromAudit = true) @Parameter(description = "Source truststore file (JKS, JCEKS or PKCS12).", schema = @Schema(type = "string", format = "binary"), required = true) @FormDataParam("sourceTruststoreFile") InputStream sourceTruststoreFile,
        @Param("sourceType") @Parameter(description = "Source truststore type: JKS, JCEKS or PKCS12.", schema = @Schema(allowableValues = { "JKS", "JCEKS", "PKCS12" }), required = true) @FormDataParam("sourceType") String sourceType,
        @Param(value = "sourceStorePassword", excludeFromAudit = true) @Parameter(description = "Password for opening the source truststore. May be null if unprotected.", required = false) @FormDataParam("sourceStorePassword") String sourceStorePassword,
        @Param("sourceCertAlias") @Parameter(description = "Alias of the certificate entry inside the source truststore.", required = true) @FormDataParam("sourceCertAlias") String sourceCertAlias
    ) throws ClientException;

    // Other truststore endpoints

    @GET
    @Path("/truststores/{uid}/certificates/{alias}/pem")
    @Operation(summary = "Retrieves a specific trusted certificate in PEM format from a truststore.")
    @ApiResponse(
        responseCode = "200",
        description = "Successfully retrieved trusted certificate PEM",
        content = @Content(
            mediaType = MediaType.TEXT_PLAIN,
            examples = {
                @ExampleObject(
                    name = "PEM",
                    value = "-----BEGIN CERTIFICATE-----\\nMIID...\\n-----END CERTIFICATE-----"
                )
            }
        )
    )
    @SolvelixOperation(name = "getTrustedCertificatePem", display = "Get a trusted certificate PEM by alias", permission = PERMISSION_ACCESS)
    public String getTrustedCertificatePem(
        @Param("uid") @Parameter(description = "The unique ID of the truststore.", required = true) @PathParam("uid") String uid,
        @Param("alias") @Parameter(description = "The alias of the trusted certificate to retrieve.", required = true) @PathParam("alias") String alias
    ) throws ClientException;

    //Backup/Restore

    @GET
    @Hidden
    @Path("/backup")
    @Operation(summary = "Backup Certificate Manager properties", hidden = true)
    @ApiResponse(content = {@Content(mediaType = MediaType.APPLICATION_XML, examples = @ExampleObject(name = "propertiesObject", ref = "../apiexamples/properties_xml")), @Content(mediaType = MediaType.APPLICATION_JSON, examples = @ExampleObject(name = "propertiesObject", ref = "../apiexamples/properties_json"))})
    @SolvelixOperation(name = "backupCertificateManager", display = "Backup Certificate Manager", permission = PERMISSION_ACCESS)
    public Properties backupCertificateManager() throws ClientException;

    // The Properties parameter has no JAX-RS binding annotation, so it is the request entity and
    // is read as XML or JSON under the interface-level Consumes. backupCertificateManager returns
    // the same Properties type and documents it with the same example references, so its output
    // has the shape this method accepts. Because the method returns void, JAX-RS answers 204,
    // which matches the documented response code.
    @POST
    @Path("/restore")
    @Operation(summary = "Restore Certificate Manager properties", hidden = true)
    @ApiResponse(responseCode = "204", description = "Restore succeeded")
    @SolvelixOperation(name = "restoreCertificateManager", display = "Restore Certificate Manager", permission = PERMISSION_ACCESS)
    public void restoreCertificateManager(
        @Param("properties")
        @RequestBody(description = "description",
                    content = {
                        @Content(mediaType = MediaType.APPLICATION_XML,
                                    schema = @Schema(implementation = Properties.class),
                                    examples = @ExampleObject(name = "propertiesObject", ref = "../apiexamples/properties_xml")),
                        @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(implementation = Properties.class),
                                    examples = @ExampleObject(name = "propertiesObject", ref = "../apiexamples/properties_json"))
                    })
        Properties properties
    ) throws ClientException;

    // Certificate Monitoring

    @GET
    @Path("/certificate-monitoring/config")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Get certificate monitoring configuration", hidden = true)
    @ApiResponse(responseCode = "200", description = "Certificate monitoring configuration")
    @SolvelixOperation(name = "getCertificateMonitoringConfig", display = "Get Certificate Monitoring Config", permission = PERMISSION_ACCESS, auditable = false)
    public String getCertificateMonitoringConfig() throws ClientException;

    // The config parameter carries neither a JAX-RS binding annotation nor a Param annotation, so
    // the whole JSON request body is bound to it as one raw String. The interface does not
    // constrain its structure. It shares its path with the GET that returns the configuration as a
    // String, and the two are distinguished only by verb.
    @POST
    @Path("/certificate-monitoring/config")
    @Consumes(MediaType.APPLICATION_JSON)
    @Operation(summary = "Set certificate monitoring configuration", hidden = true)
    @ApiResponse(responseCode = "200", description = "Configuration set successfully")
    @SolvelixOperation(name = "setCertificateMonitoringConfig", display = "Set Certificate Monitoring Config", permission = PERMISSION_ACCESS)
    public void setCertificateMonitoringConfig(String config) throws ClientException;

    // Uses POST with no arguments because it starts a check rather than reading stored data.
    // Unlike the read-only monitoring endpoints, it does not set auditable to false. The result is
    // a JSON string that the response description says is a list of certificate snapshots.
    @POST
    @Path("/certificate-monitoring/check")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(summary = "Trigger an immediate certificate expiration check across all SSL-enabled channels")
    @ApiResponse(responseCode = "200", description = "Check completed, returns list of certificate snapshots")
    @SolvelixOperation(name = "performCertificateCheck", display = "Perform Certificate Check", permission = PERMISSION_ACCESS)
    public String performCertificateCheck() throws ClientException;

    // Read-only GET with no arguments and auditable set to false. Unlike most operations here, it
    // carries no Operation or ApiResponse documentation. The alert data comes back as one JSON
    // string.
    @GET
    @Path("/certificate-monitoring/alerts")
    @Produces(MediaType.APPLICATION_JSON)
    @SolvelixOperation(name = "getCertificateAlerts", display = "Get Certificate Alerts", permission = PERMISSION_ACCESS, auditable = false)
    public String getCertificateAlerts() throws ClientException;

    // Read-only GET that is not auditable and returns every stored snapshot as one JSON string.
    @GET
    @Path("/certificate-monitoring/snapshots")
    @Produces(MediaType.APPLICATION_JSON)
    @SolvelixOperation(name = "getAllSnapshots", display = "Get All Certificate Snapshots", permission = PERMISSION_ACCESS, auditable = false)
    public String getAllSnapshots() throws ClientException;

    // The scan time is returned as a JSON string under the method-level Produces rather than as
    // plain text. The endpoint is not auditable.
    @GET
    @Path("/certificate-monitoring/last-scan-time")
    @Produces(MediaType.APPLICATION_JSON)
    @SolvelixOperation(name = "getLastScanTime", display = "Get Last Certificate Scan Time", permission = PERMISSION_ACCESS, auditable = false)
    public String getLastScanTime() throws ClientException;

    // Like setCertificateMonitoringConfig, the request parameter is unannotated, so the whole JSON
    // body arrives as one raw String. The method-level Consumes and Produces both restrict the
    // endpoint to JSON. The operation still requires the access permission but is not auditable.
    @POST
    @Path("/certificate-monitoring/test-email")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @SolvelixOperation(name = "sendTestEmail", display = "Send Test Email", permission = PERMISSION_ACCESS, auditable = false)
    public String sendTestEmail(String request) throws ClientException;

    // Certificate Alert Page (token-based, no permission)

    @GET
    @Path("/certificate-monitoring/alert-page")
    @Produces(MediaType.TEXT_HTML)
    @SolvelixOperation(name = "getCertAlertPage", display = "Get Certificate Alert Page", auditable = false)
    public String getCertAlertPage(
        @Param("token") @QueryParam("token") String token,
        @Param("email") @QueryParam("email") String email
    ) throws ClientException;

}
