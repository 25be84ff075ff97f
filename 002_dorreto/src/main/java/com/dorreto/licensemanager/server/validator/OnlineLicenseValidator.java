/*
 * Decides whether this server holds Innovar plugin licenses, either for one plugin (check) or for
 * all plugins in one call (checkAll). Outside an ECS container, both first read EC2 product codes
 * from instance metadata and decide locally when one matches an InnovarProduct. Otherwise they
 * collect an identity for the host (MAC addresses, outbound IP, server id, AWS account id or
 * container image), send it as query parameters to a remote license API through executeHttpGet,
 * and read the JSON reply. Every failure ends as false or an empty result, never as an exception
 * to the caller. The environment and HTTP helpers are protected and can be overridden.
 */
package com.dorreto.licensemanager.server.validator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorreto.licensemanager.shared.InnovarProduct;
import com.dorreto.licensemanager.shared.LicenseStatus;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.ControllerFactory;

import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.regions.internal.util.EC2MetadataUtils;

public class OnlineLicenseValidator {

    private final Logger logger = LogManager.getLogger(this.getClass());

    private static final String LICENSE_CHECK_URL = "https://license-api.example/development/licenseCheck";
    private static final String LICENSE_CHECK_ALL_URL = "https://license-api.example/development/checkAll";
    private static final int IP_CONNECT_TIMEOUT_MS = 2000;
    private static final int API_TIMEOUT_MS = 5000;

    /**
     * Returns true on a local product-code match. Otherwise it returns true only when the reply's
     * licenseCheck field is exactly "SUCCESS"; a missing field reads as "" and fails. A timeout, a
     * bad URI or unparsable JSON also gives false.
     */
    public boolean check(String pluginName) {
        try {
            // accountId stays empty inside ECS or when the metadata lookup fails, and is still
            // sent as an empty parameter.
            String accountId = "";
            boolean inEcsContainer = isInEcsContainer();

            if (!inEcsContainer) {
                Set<String> productCodes = getEC2ProductCodes();
                if (!productCodes.isEmpty()) {
                    for (InnovarProduct product : InnovarProduct.values()) {
                        // A matching code is not enough: the product must also list pluginName, or
                        // the check falls through to the server.
                        if (productCodes.contains(product.getProductCode())
                                && product.getPlugins().contains(pluginName)) {
                            return true;
                        }
                    }
                }

                // Fall back to the accountId sent with the server license lookup
                try {
                    EC2MetadataUtils.InstanceInfo instanceInfo = EC2MetadataUtils.getInstanceInfo();
                    if (instanceInfo != null) {
                        accountId = instanceInfo.getAccountId();
                    }
                } catch (Exception exp) {
                    logger.debug("Error when getting aws accountId: {}", exp.getMessage());
                }
            }

            List<String> macAddresses = getMacAddresses();
            String ip = getIpAddress();
            String mcServerId = getSolvelixServerId();
            // Inside ECS no EC2 metadata is read; the container image name takes the place of the
            // account id in identifying the deployment.
            String ecsContainerUri = inEcsContainer ? System.getenv("ECS_CONTAINER_METADATA_URI_V4") : null;
            String image = inEcsContainer ? getContainerImage(ecsContainerUri) : "";

            URIBuilder builder = new URIBuilder(LICENSE_CHECK_URL);
            builder.setParameter("ip", ip);
            // The List toString form is sent, bracketed with comma-space separators, e.g. "[0A-1B,
            // 2C-3D]".
            builder.setParameter("macId", macAddresses.toString());
            builder.setParameter("solvelixServerId", mcServerId);
            builder.setParameter("accountId", accountId);
            builder.setParameter("Image", image);
            builder.setParameter("pluginName", pluginName);

            String responseString = executeHttpGet(builder);

            ObjectMapper mapper = new ObjectMapper();
            JsonNode resp = mapper.readTree(responseString);
            // Only the body is checked; the HTTP status code is never examined, so an error page
            // without the field simply fails.
            if (!Objects.equals(resp.path("licenseCheck").asText(), "SUCCESS")) return false;

        } catch (Exception e) {
            logger.error("Error: {}", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Checks all Innovar product licenses in a single API call.
     * Returns a CheckAllResult with EC2 product code match (if on EC2)
     * and per-plugin license statuses from the server.
     */
    public CheckAllResult checkAll() {
        // On an EC2 product match, every plugin of that product is reported ACTIVE with no expiry
        // and no request is made. Otherwise the server's per-plugin map is returned with a null
        // product.
        try {
            String accountId = "";
            boolean inEcsContainer = isInEcsContainer();

            if (!inEcsContainer) {
                Set<String> productCodes = getEC2ProductCodes();
                if (!productCodes.isEmpty()) {
                    // The set is non-empty here, so findMatch only runs when metadata returned at
                    // least one code.
                    InnovarProduct matched = InnovarProduct.findMatch(productCodes);
                    if (matched != null) {
                        // EC2 product code match — build result without calling the server for product matching
                        Map<String, PluginLicenseInfo> plugins = new HashMap<>();
                        for (String plugin : matched.getPlugins()) {
                            plugins.put(plugin, new PluginLicenseInfo(LicenseStatus.ACTIVE, null));
                        }
                        // This is the only path that returns a non-null product.
                        return new CheckAllResult(matched, plugins);
                    }
                }

                try {
                    EC2MetadataUtils.InstanceInfo instanceInfo = EC2MetadataUtils.getInstanceInfo();
                    if (instanceInfo != null) {
                        accountId = instanceInfo.getAccountId();
                    }
                } catch (Exception e) {
                    logger.debug("Error when getting aws accountId: {}", e.getMessage());
                }
            }

            List<String> macAddresses = getMacAddresses();
            String ip = getIpAddress();
            String mcServerId = getSolvelixServerId();
            String ecsContainerUri = inEcsContainer ? System.getenv("ECS_CONTAINER_METADATA_URI_V4") : null;
            String image = inEcsContainer ? getContainerImage(ecsContainerUri) : "";

            URIBuilder builder = new URIBuilder(LICENSE_CHECK_ALL_URL);
            builder.setParameter("ip", ip);
            builder.setParameter("macId", macAddresses.toString());
            builder.setParameter("solvelixServerId", mcServerId);
            builder.setParameter("accountId", accountId);
            builder.setParameter("Image", image);

            String responseString = executeHttpGet(builder);

            ObjectMapper mapper = new ObjectMapper();
            JsonNode resp = mapper.readTree(responseString);

            Map<String, PluginLicenseInfo> plugins = new HashMap<>();
            JsonNode pluginsNode = resp.path("plugins");
            // If "plugins" is absent or not a JSON object, the result still comes back with an
            // empty map rather than CheckAllResult.empty().
            if (pluginsNode.isObject()) {
                pluginsNode.fields().forEachRemaining(entry -> {
                    JsonNode info = entry.getValue();
                    // A missing status reads as "UNLICENSED". Matching ignores case, so "active"
                    // becomes ACTIVE, and unknown words fall back to UNLICENSED.
                    String raw = info.path("status").asText("UNLICENSED");
                    LicenseStatus status;
                    try {
                        status = LicenseStatus.valueOf(raw.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        status = LicenseStatus.UNLICENSED;
                    }
                    // Both an explicit JSON null and a missing field give null: a missing node is
                    // not isNull(), but asText(null) on it returns the default null.
                    String expiresAt = info.path("expiresAt").isNull() ? null
                            : info.path("expiresAt").asText(null);
                    plugins.put(entry.getKey(), new PluginLicenseInfo(status, expiresAt));
                });
            }

            return new CheckAllResult(null, plugins);

        } catch (Exception e) {
            logger.error("Error in checkAll", e);
            // The stack trace is logged here, unlike check, which logs only the message.
            return CheckAllResult.empty();
        }
    }

    protected boolean isInEcsContainer() {
        // The variable counts as present only when it is non-empty; the same variable later
        // supplies the metadata URI passed to getContainerImage.
        String uri = System.getenv("ECS_CONTAINER_METADATA_URI_V4");
        return uri != null && !uri.isEmpty();
    }

    protected Set<String> getEC2ProductCodes() {
        try {
            Collection<String> codes = EC2MetadataUtils.getProductCodes();
            // The codes are copied into a set for contains lookups; null or an error becomes an
            // empty set, which means no local match.
            return codes != null ? new HashSet<>(codes) : Collections.emptySet();
        } catch (Exception e) {
            logger.debug("Error when getting product codes: {}", e.getMessage());
            return Collections.emptySet();
        }
    }

    protected String executeHttpGet(URIBuilder builder) throws Exception {
        // A new client is built and closed on each call. The 5-second limit applies separately to
        // connecting, to waiting for a pooled connection and to each socket read.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(API_TIMEOUT_MS)
                .setConnectionRequestTimeout(API_TIMEOUT_MS)
                .setSocketTimeout(API_TIMEOUT_MS)
                .build();

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build()) {
            HttpGet httpGet = new HttpGet(builder.build());
            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The body is returned whatever the HTTP status; only a missing entity throws,
                    // and the callers turn that into a failed check.
                    return EntityUtils.toString(entity, StandardCharsets.UTF_8);
                } else {
                    throw new Exception("Empty response from license check API");
                }
            }
        }
    }

    /**
     * Each interface that reports a hardware address adds one entry of upper-case hex pairs joined
     * by hyphens. Interfaces without one are skipped. An error part way keeps the entries already
     * collected and still returns the list.
     */
    public List<String> getMacAddresses() {
        ArrayList<String> res = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                byte[] hardwareAddress = ni.getHardwareAddress();
                if (hardwareAddress != null) {
                    String[] hexadecimalFormat = new String[hardwareAddress.length];
                    for (int i = 0; i < hardwareAddress.length; i++) {
                        // Formatter treats a negative byte as unsigned for %X, so (byte) 0xF0
                        // prints "F0" rather than a sign-extended value.
                        hexadecimalFormat[i] = String.format("%02X", hardwareAddress[i]);
                    }
                    res.add(String.join("-", hexadecimalFormat));
                }
            }
        } catch (Exception e) {
            logger.debug("Error when getting MAC addresses: {}", e.getMessage());
        }
        return res;
    }

    public String getIpAddress() {
        try (Socket socket = new Socket()) {
            // Connecting to google.com on port 80 makes the OS choose the local interface used for
            // outbound traffic, and that local address is returned. No data is sent. A DNS failure
            // or no connection within 2 seconds gives "".
            socket.connect(new InetSocketAddress("google.com", 80), IP_CONNECT_TIMEOUT_MS);
            return socket.getLocalAddress().getHostAddress();
        } catch (Exception e) {
            logger.debug("Error when getting IP address: {}", e.getMessage());
        }
        return "";
    }

    public String getSolvelixServerId() {
        ConfigurationController serverInstance = ControllerFactory.getFactory().createConfigurationController();
        // Exceptions here are not caught locally; they reach the catch in check or checkAll and
        // fail the whole check.
        return serverInstance.getServerId();
    }

    private String getContainerImage(String ecsEnvInformation) {
        // Called only inside ECS, so the URI is non-null. It reads the container's metadata JSON
        // with 1-second limits, and returns the "Image" field. A missing field, a null entity or
        // any error all give the same placeholder text, so the server receives that text rather
        // than an empty value.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(1000)
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(1000)
                .build();

        try (CloseableHttpClient httpclient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build()) {
            URIBuilder builder = new URIBuilder(ecsEnvInformation);
            HttpGet httpget = new HttpGet(builder.build());
            try (CloseableHttpResponse response = httpclient.execute(httpget)) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode root = mapper.readTree(responseString);
                    return root
                            .path("Image")
                            .asText("Cannot find the container image identity");
                }
            }
        } catch (Exception e) {
            logger.debug("Error when getting container image: {}", e.getMessage());
        }

        return "Cannot find the container image identity";
    }
}
