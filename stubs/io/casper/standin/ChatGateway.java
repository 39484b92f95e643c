// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the chat gateway: TLS on loopback, frames of a 4-byte big-endian length followed by
 * UTF-8 JSON. It answers "connect" (checking the signed token handed out with the conversations),
 * "ping" and "disconnect". It listens on two ports; each account has a home port, named in its
 * token, and a connect on the other port is answered "wrong_server" with the home address.
 * The certificate is made at runtime with the JDK's keytool, once per JVM, and the JVM is told to
 * trust it through the javax.net.ssl.trustStore settings.
 */
public class ChatGateway {

    private static final String HOST = "127.0.0.1";
    private static final String STORE_PASSWORD = "standin";

    private final ServerSocket[] mSockets = new ServerSocket[2];
    private final byte[] mSecret = new byte[32];

    public ChatGateway() throws Exception {
        new SecureRandom().nextBytes(mSecret);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore());
        try {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        for (int i = 0; i < mSockets.length; i++) {
            final ServerSocket socket = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName(HOST));
            mSockets[i] = socket;
            Thread acceptor = new Thread(new Runnable() {
                public void run() {
                    accept(socket);
                }
            }, "standin-gateway-" + socket.getLocalPort());
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /** The gateway info for a conversations answer: the account's home address and its signed token. */
    public JsonObject gatewayInfo(String username) {
        int home = mSockets[(username.hashCode() & 0x7fffffff) % mSockets.length].getLocalPort();
        String payload = username + "|" + home;
        JsonObject token = new JsonObject();
        token.addProperty("payload", payload);
        token.addProperty("mac", mac(payload));
        JsonObject info = new JsonObject();
        info.addProperty("gateway_server", HOST + ":" + home);
        info.add("gateway_auth_token", token);
        return info;
    }

    private void accept(ServerSocket serverSocket) {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                final int port = serverSocket.getLocalPort();
                Thread session = new Thread(new Runnable() {
                    public void run() {
                        serve(socket, port);
                    }
                });
                session.setDaemon(true);
                session.start();
            } catch (Exception closed) {
                return;
            }
        }
    }

    private void serve(Socket socket, int port) {
        boolean connected = false;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                JsonObject message = JsonParser.parseString(new String(frame, StandardCharsets.UTF_8)).getAsJsonObject();
                String type = message.has("type") ? message.get("type").getAsString() : "";
                JsonObject answer = new JsonObject();
                answer.addProperty("id", UUID.randomUUID().toString());
                if (type.equals("connect")) {
                    answer.addProperty("type", "connect_response");
                    Integer home = verify(message);
                    if (home == null) {
                        answer.addProperty("success", false);
                        answer.addProperty("error_type", "authentication_failure");
                    } else if (home != port) {
                        JsonObject address = new JsonObject();
                        address.addProperty("host", HOST);
                        address.addProperty("port", home);
                        answer.addProperty("success", false);
                        answer.addProperty("error_type", "wrong_server");
                        answer.add("server_address", address);
                    } else {
                        answer.addProperty("success", true);
                        connected = true;
                    }
                } else if (type.equals("ping") && connected) {
                    answer.addProperty("type", "ping_response");
                    answer.addProperty("ping_id", message.has("id") ? message.get("id").getAsString() : null);
                } else if (type.equals("disconnect")) {
                    break;
                } else {
                    answer.addProperty("type", "protocol_error");
                    answer.addProperty("message", connected ? "Unknown message type: " + type : "Not connected");
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (Exception closed) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** The home port named in a connect message's token, or null when the token or name is wrong. */
    private Integer verify(JsonObject connect) {
        try {
            JsonObject auth = connect.getAsJsonObject("auth");
            String payload = auth.get("payload").getAsString();
            String[] parts = payload.split("\\|");
            boolean signed = MessageDigest.isEqual(mac(payload).getBytes(StandardCharsets.UTF_8),
                    auth.get("mac").getAsString().getBytes(StandardCharsets.UTF_8));
            if (!signed || !parts[0].equals(connect.get("username").getAsString())) {
                return null;
            }
            return Integer.valueOf(parts[1]);
        } catch (Exception malformed) {
            return null;
        }
    }

    private String mac(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The PKCS12 file with the gateway's key and self-signed certificate. Made once per JVM; the
     * trust store settings point at it, so SSLContext.getDefault() trusts the gateway.
     */
    static synchronized File keyStore() throws Exception {
        String current = System.getProperty("javax.net.ssl.trustStore");
        if (current != null && current.contains("standin-gateway") && new File(current).exists()) {
            return new File(current);
        }
        File file = File.createTempFile("standin-gateway", ".p12");
        file.delete();
        file.deleteOnExit();
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        Process process = new ProcessBuilder(keytool.exists() ? keytool.getPath() : "keytool",
                "-genkeypair", "-alias", "gateway", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "7",
                "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST,
                "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        InputStream output = process.getInputStream();
        while (output.read() != -1) {
            // drain keytool's output so it cannot block
        }
        if (process.waitFor() != 0 || !file.exists()) {
            throw new IllegalStateException("keytool could not make the gateway certificate");
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return file;
    }
}
