/*
 * Stand-in for the provisioning (CMS) server, which can't be had here. A small HTTP server on
 * this machine (localhost) that answers the endpoints the app's CMS client calls, from the request
 * it gets: it issues activation codes and challenges, checks the challenge responses the way the
 * client computes them (lowercase hex MD5 of the trimmed Base64 of secret + challenge), and returns
 * the account and service profile that the client stores. The activation code goes out as the SMS
 * (or e-mail) text in outbox(), which the host side hands to the app.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CmsStandInServer {

    public static final int OK = 1, ACCOUNT_MISSING = 3, AUTH_FAILED = 5, NOTHING_TO_DO = 8;

    /** What the server knows of one user (an MSISDN or an e-mail address). */
    public static final class Account {
        public final String user;
        public String code;
        public String challenge;
        public String sipPassword;
        public boolean provisioned;
        public String callerIdSetting = "INTERNAL";

        Account(String user) {
            this.user = user;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final String appHash;
    private final int minUserLength;

    /** The operator's set-up that init reports: user name type (msisdn, email or emailOrMsisdn), the SIM lock
     * (MCC 0 = none) and in-app sign-up. */
    /** The signing key this CMS shares with its clients (the app's CMS_ApiKey). */
    public volatile String apiKey = "uniphone-standin-key";
    public volatile String userNameType = "msisdn";
    public volatile int simMcc, simMnc;
    public volatile boolean inAppStore;

    /** @param appHash the app's 11-character SMS retriever hash that the activation SMS must carry */
    public CmsStandInServer(int port, String appHash) throws IOException {
        this.appHash = appHash;
        this.minUserLength = 6;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The messages the server sent out: {recipient, text}. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The paths that were requested, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Account account(String user) {
        return accounts.get(user);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Document request = null;
        if (body.length > 0) {
            try {
                request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            } catch (Exception e) {
                reply(exchange, 400, "");
                return;
            }
        }
        String reply;
        if (path.endsWith("/init")) {
            reply = "<initResponse><operationCode>1</operationCode><userNameType>" + userNameType + "</userNameType>"
                    + "<activationMethod>twoStep</activationMethod><userNameMinLength>" + minUserLength + "</userNameMinLength>"
                    + "<userNameMaxLength>15</userNameMaxLength><accessCodeMinLength>6</accessCodeMinLength>"
                    + "<enableAccountReactivation>true</enableAccountReactivation><enableInAppStore>" + inAppStore + "</enableInAppStore>"
                    + "<simMcc>" + simMcc + "</simMcc><simMnc>" + simMnc + "</simMnc></initResponse>";
        } else if (path.contains("/activate/register")) {
            reply = register(request, text(request, "msisdn", "email", "username"));
        } else if (path.endsWith("/activate/msisdn") || path.endsWith("/activate/email") || path.endsWith("/activate")) {
            reply = activate(text(request, "msisdn", "email", "userId", "username"));
        } else if (path.endsWith("/challenge") && request != null) {
            reply = challenge(text(request, "email", "msisdn"));
        } else if (path.contains("/challenge/")) {
            reply = challenge(path.substring(path.lastIndexOf('/') + 1));
        } else if (path.endsWith("/callerid")) {
            Account account = checked(request, text(request, "username"));
            if (account != null) account.callerIdSetting = text(request, "callerIdSetting");
            reply = result(account != null ? OK : AUTH_FAILED, "");
        } else if (path.endsWith("/register")) {
            Account account = checked(request, text(request, "msisdn", "username"));
            reply = account != null ? result(OK, provisioning(account)) : result(AUTH_FAILED, "");
        } else if (path.endsWith("/simlockConfirm")) {
            Account account = checked(request, text(request, "msisdn"));
            reply = result(account != null ? OK : AUTH_FAILED, "");
        } else {
            reply(exchange, 404, "");
            return;
        }
        reply(exchange, 200, reply);
    }

    private String activate(String user) {
        if (user == null || user.length() < minUserLength) return result(ACCOUNT_MISSING, "");
        Account account = accounts.computeIfAbsent(user, Account::new);
        account.code = String.format("%06d", random.nextInt(1000000));
        account.challenge = newChallenge();
        boolean email = user.contains("@");
        outbox.add(new String[] {user, email ? "Code: " + account.code : "<#> Code: " + account.code + "\n" + appHash});
        return result(OK, "<challenge>" + account.challenge + "</challenge><codeDeliveryMethod>"
                + (email ? "email" : "sms") + "</codeDeliveryMethod>");
    }

    private String challenge(String user) {
        Account account = user == null ? null : accounts.get(user);
        if (account == null) return result(ACCOUNT_MISSING, "");
        account.challenge = newChallenge();
        return result(OK, "<challenge>" + account.challenge + "</challenge>");
    }

    private String register(Document request, String user) {
        Account account = user == null ? null : accounts.get(user);
        if (account == null || account.code == null) return result(ACCOUNT_MISSING, "");
        if (!response(account.code, account.challenge).equals(text(request, "challengeResponse"))) {
            return result(AUTH_FAILED, "");
        }
        if (account.sipPassword == null) account.sipPassword = Long.toHexString(random.nextLong());
        account.provisioned = true;
        return result(OK, provisioning(account));
    }

    /** A provisioned account whose challenge response, keyed with its activation code, SIP password or the API key, is right. */
    private Account checked(Document request, String user) {
        Account account = user == null ? null : accounts.get(user);
        if (account == null || !account.provisioned || account.challenge == null) return null;
        String given = text(request, "challengeResponse");
        if (response(account.code, account.challenge).equals(given) || response(account.sipPassword, account.challenge).equals(given)
                || response(apiKey, account.challenge).equals(given)) {
            return account;
        }
        return null;
    }

    private String provisioning(Account account) {
        boolean email = account.user.contains("@");
        return "<hashCode>" + Integer.toHexString((account.user + account.sipPassword).hashCode()) + "</hashCode>"
                + "<userAccount>"
                + (email ? "<email>" + account.user + "</email>" : "<msisdn>" + account.user + "</msisdn>")
                + "<sipUsername>" + account.user.replace("@", ".") + "</sipUsername>"
                + "<sipPassword>" + account.sipPassword + "</sipPassword>"
                + "<sipAuthenticationUser>" + account.user.replace("@", ".") + "</sipAuthenticationUser>"
                + "<allowOutgoingCalls>true</allowOutgoingCalls><callerIDSetting>" + account.callerIdSetting + "</callerIDSetting>"
                + "</userAccount>"
                + "<serviceProfile><sipProxy>localhost</sipProxy><sipTransportType>UDP</sipTransportType>"
                + "<sipExpiryTime>3600</sipExpiryTime><refreshInterval>60</refreshInterval><refreshRetryInterval>5</refreshRetryInterval>"
                + "<srtpMode>optional</srtpMode><dtmfMode>RTP_out-of-band</dtmfMode>"
                + "<smsRoutingPolicy>always</smsRoutingPolicy><smsTimeToLive>86400</smsTimeToLive><smsMaxMessages>10</smsMaxMessages>"
                + "<smsCenterAddress>+3160000000</smsCenterAddress></serviceProfile>";
    }

    private String newChallenge() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** What the client sends: lowercase hex MD5 of Base64.DEFAULT(secret + challenge), trimmed. */
    static String response(String secret, String challenge) {
        if (secret == null || challenge == null) return "";
        String base64 = Base64.getEncoder().encodeToString((secret + challenge).getBytes(StandardCharsets.UTF_8));
        StringBuilder wrapped = new StringBuilder();
        for (int i = 0; i < base64.length(); i += 76) {
            if (i > 0) wrapped.append('\n');
            wrapped.append(base64, i, Math.min(base64.length(), i + 76));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(wrapped.toString().trim().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(int operationCode, String rest) {
        return "<response><operationCode>" + operationCode + "</operationCode>" + rest + "</response>";
    }

    private static String text(Document document, String... tags) {
        if (document == null) return null;
        for (String tag : tags) {
            NodeList nodes = document.getElementsByTagName(tag);
            if (nodes.getLength() > 0) return nodes.item(0).getTextContent().trim();
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
