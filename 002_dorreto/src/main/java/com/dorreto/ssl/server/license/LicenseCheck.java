/*
 * Decides whether a plugin may start by trying two license checks in turn: a local check through a
 * separately installed license manager plugin, reached by reflection, and then a remote check. The
 * remote path first accepts the host if its cloud instance metadata lists one of a fixed set of
 * product codes. Otherwise it sends the host's MAC addresses, outbound IP address, server ID,
 * cloud account ID and container image to a license endpoint, and passes only on a JSON reply
 * whose licenseCheck field is SUCCESS. Every failure on either path is logged and counts as a
 * failed check, so callers only ever see true or false.
 */
package com.dorreto.ssl.server.license;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.regions.internal.util.EC2MetadataUtils;

public class LicenseCheck {
    private final Logger logger    = LogManager.getLogger(this.getClass());

    /**
     * Returns true as soon as the local check passes, so the network calls of the remote check run
     * only when the license manager plugin is absent, unavailable or refuses the plugin.
     */
    public boolean execute(String pluginPointName)
    {
        if(offlineCheck(pluginPointName))
            return true;
        return onlineCheck(pluginPointName);
    }

    /**
     * Formats each interface's hardware address as dash-separated two-digit uppercase hex; a
     * negative byte prints unsigned, so bytes 0, 26, -1 give 00-1A-FF. Interfaces that report no
     * hardware address are skipped, and the list is empty when none report one.
     */
    public List<String> getMacAddresses() throws SocketException {

        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        ArrayList<String> res = new ArrayList<>();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface ni = networkInterfaces.nextElement();
            byte[] hardwareAddress = ni.getHardwareAddress();
            if (hardwareAddress != null) {
                String[] hexadecimalFormat = new String[hardwareAddress.length];
                for (int i = 0; i < hardwareAddress.length; i++) {
                    hexadecimalFormat[i] = String.format("%02X", hardwareAddress[i]);
                }
                res.add(String.join("-", hexadecimalFormat));
            }
        }
        return res;
    }

    /**
     * Finds the local address the operating system picks for outbound traffic by opening a TCP
     * connection to a public host on port 80 and reading the socket's local end; the socket is
     * closed on return, and a connect failure propagates as an IOException.
     */
    public String getIpAddress() throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("google.com", 80));
            return socket.getLocalAddress().getHostAddress();
        }
    }

    public String getSolvelixServerId() {
        ConfigurationController serverInstance = ControllerFactory.getFactory().createConfigurationController();
        return serverInstance.getServerId();
    }

    /**
     * Reads the container metadata document at the given URI, with one-second connect and
     * connection-pool timeouts, and returns its Image field. A missing entity or missing field
     * yields the fallback text rather than null, while network or JSON errors propagate to the
     * caller.
     */
    private String getContainerImage(String ecsEnvInformation) throws Exception{
        URIBuilder builder = new URIBuilder(ecsEnvInformation);
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(1000)
                .setConnectionRequestTimeout(1000)
                .build();
        try (CloseableHttpClient httpclient = HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig)
                .build()) {
            HttpGet httpget = new HttpGet(builder.build());
            try (CloseableHttpResponse response = httpclient.execute(httpget)) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String responseString = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode root = mapper.readTree(responseString);
                    return root.path("Image").asText("Cannot find the container image identity");
                }
            }
        }
        return "Cannot find the container image identity";
    }

    /**
     * Never throws: any exception, including one raised while collecting host details, is logged
     * and turns into false.
     */
    private boolean onlineCheck(String pluginName) {
        boolean onlineCheckResult = false;
        try {
            String[]    innovarProductId    = {"PRODUCT_CODE_1", "PRODUCT_CODE_2", "PRODUCT_CODE_3", "PRODUCT_CODE_4"};
            Collection  productId           = null;
            String      accountId           = "";
            HashSet<String> h               = new HashSet();
            String      ecsEnvInformation   = System.getenv("ECS_CONTAINER_METADATA_URI_V4");
            // A non-empty container metadata URI in the environment marks a container deployment,
            // which skips the instance metadata lookups and later adds the container image to the
            // request.
            boolean     inEcsContainer      = (ecsEnvInformation != null && !ecsEnvInformation.isEmpty());

            if(!inEcsContainer) {
                try {
                    productId = EC2MetadataUtils.getProductCodes();
                    if (productId != null) {
                        h = new HashSet(productId);
                        // Any one of the listed product codes on the instance is enough to pass
                        // without calling the license endpoint.
                        for (String s : innovarProductId) {
                            if (h.contains(s)) {
                                onlineCheckResult = true;
                            }
                        }
                    }
                } catch (Exception exp) {
                    logger.debug("Error when getting product codes: " + exp.getMessage());
                }
                // Kept in its own try so an account ID failure cannot undo a product-code match
                // already found; in a container, or on failure, accountId stays empty.
                try {
                    EC2MetadataUtils.InstanceInfo info = EC2MetadataUtils.getInstanceInfo();
                    if (info != null) {
                        accountId = info.getAccountId();
                    }
                } catch (Exception exp) {
                    logger.debug("Error when getting aws accountId: " + exp.getMessage());
                }
            }

            // The license endpoint is consulted only when the product codes did not already grant
            // the license.
            if(!onlineCheckResult) {
                List<String> macAddresses   = getMacAddresses();
                String       ip             = getIpAddress();
                String       mcServerId     = getSolvelixServerId();
                String       image          = "";

                if(inEcsContainer) {
                    image = getContainerImage(ecsEnvInformation);
                }

                URIBuilder builder = new URIBuilder("https://license-api.example/development/licenseCheck");
                builder.setParameter("ip", ip);
                // The MAC list is sent in List.toString form, for example [00-1A-FF, 3C-22-FB].
                builder.setParameter("macId", macAddresses.toString());
                builder.setParameter("solvelixServerId", mcServerId);
                builder.setParameter("accountId", accountId);
                builder.setParameter("Image", image);
                builder.setParameter("pluginName", pluginName);


                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpGet httpGet = new HttpGet(builder.build());
                    try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            String responseString = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                            ObjectMapper mapper = new ObjectMapper();
                            JsonNode resp = mapper.readTree(responseString);
                            // Any reply other than the text SUCCESS in licenseCheck, including a
                            // missing field, leaves the result false; a non-JSON body throws and
                            // is caught below.
                            if (Objects.equals(resp.path("licenseCheck").asText(), "SUCCESS")) {
                                onlineCheckResult = true;
                            }
                        }
                    }
                }
            }
            return onlineCheckResult;
        }
        catch (Exception e)
        {
            logger.error("Error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Passes only when the license manager plugin is installed, its provider class loads, its
     * static getInstance returns non-null and check(pluginName) returns true; a missing class or
     * method, or a null Boolean from check, throws and is logged as a failure.
     */
    private boolean offlineCheck(String pluginName) {
        try {
            if (!ExtensionController.getInstance().getPluginMetaData().containsKey("Innovar License Manager Plugin"))
                return false;

            Class<?> clazz    = Class.forName("com.dorreto.licensemanager.server.export.LicenseCheckApiProvider");
            Object provider   = clazz.getMethod("getInstance").invoke(null);

            if (provider == null)
                return false;

            boolean result = (Boolean) clazz.getMethod("check", String.class).invoke(provider, pluginName);
            logger.info("Server-side license check for [{}]: {}", pluginName, result);
            return result;
        }
        catch (Exception e)
        {
            logger.error("Error: " + e.getMessage());
        }
        return false;
    }
}
