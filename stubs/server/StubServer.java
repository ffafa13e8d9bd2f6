/*
 * Stand-in of the app's back end, for starting the app here (tests use MockWebServer): a JDK
 * HttpServer on localhost serving HttpAPI's endpoints, with all its data in memory.
 * Alone: java stubs/server/StubServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class StubServer {

    private final Random random = new Random();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final long splashTimestamp = System.currentTimeMillis() / 1000;
    private final String phone = "13800000000";
    /**
     * Every token sees this same wallet and phone, since the stub keeps a single account rather
     * than one per user.
     */
    private BigDecimal wallet = new BigDecimal("100.00");
    private String walletPassword;
    private String host;

    public static HttpServer start(int port) throws IOException {
        StubServer stub = new StubServer();
        stub.host = "http://localhost:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        String type = "application/json; charset=utf-8";
        byte[] body;
        int status = 200;
        switch (path) {
            case "/":
                type = "text/html; charset=utf-8";
                body = ("<html><body onload=\"YmmApp.jsReady()\"><h1>悦米米</h1>"
                        + "<button onclick=\"YmmApp.wxLogin()\">微信登录</button>"
                        + "<button onclick=\"YmmApp.cashout('refresh')\">提现</button>"
                        + "<button onclick=\"YmmApp.setWalletPassword('refresh')\">设置密码</button>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
                break;
            case "/static/splash.png":
                type = "image/png";
                body = png(360, 640, Color.PINK);
                break;
            case "/api/splash":
                body = json("{\"timestamp\":" + splashTimestamp + ",\"url\":\"" + host + "static/splash.png\"}");
                break;
            case "/api/web/version":
                body = json("{\"version\":1}");
                break;
            case "/api/weixin/login":
                // Any code is accepted and becomes the user id behind a fresh random token;
                // nothing is exchanged with WeChat as in a real login.
                String token = Long.toHexString(random.nextLong());
                tokens.put(token, form.get("code"));
                body = json("{\"success\":true,\"data\":{\"id\":\"" + form.get("code") + "\",\"token\":\"" + token + "\"}}");
                break;
            case "/api/user/info":
                status = user == null ? 401 : 200;
                body = user == null ? result(false, "未登录") : json("{\"wallet\":\"" + wallet + "\",\"phone\":\"" + phone + "\"}");
                break;
            case "/api/captcha":
                String key = Long.toHexString(random.nextLong());
                String text = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(key, text);
                System.out.println("[stub server] captcha " + key + ": " + text);
                // The captcha picture is a blank grey image, so its digits can only be read from
                // the console line above.
                String img = Base64.getEncoder().encodeToString(png(100, 40, Color.LIGHT_GRAY));
                body = json("{\"captcha\":{\"key\":\"" + key + "\",\"img\":\"data:image/png;base64," + img + "\"}}");
                break;
            case "/api/sms/code":
                if (form.get("captcha_value") == null || !form.get("captcha_value").equals(captchas.remove(form.get("captcha_key")))) {
                    body = result(false, "图片验证码错误");
                } else {
                    // The six-digit code (100000 to 999999) is only printed to the console, not
                    // sent by SMS.
                    String code = String.valueOf(100000 + random.nextInt(900000));
                    smsCodes.put(form.get("phone"), code);
                    System.out.println("[stub server] SMS to " + form.get("phone") + ": " + code);
                    body = result(true, "验证码已发送");
                }
                break;
            case "/api/wallet/password":
                if (user == null || form.get("code") == null || !form.get("code").equals(smsCodes.get(phone))) {
                    body = result(false, user == null ? "登录信息失效" : "验证码错误");
                } else {
                    walletPassword = form.get("password");
                    body = result(true, "设置成功");
                }
                break;
            case "/api/wallet/withdraw":
                BigDecimal amount = new BigDecimal(form.getOrDefault("amount", "0"));
                if (walletPassword == null || !walletPassword.equals(form.get("wallet_password"))) {
                    body = json("{\"success\":false,\"message\":\"余额操作密码错误\",\"code\":1}");
                } else if (amount.compareTo(wallet) > 0) {
                    body = result(false, "余额不足");
                } else {
                    wallet = wallet.subtract(amount);
                    body = result(true, "提现申请已提交");
                }
                break;
            default:
                status = 404;
                body = json("{\"success\":false,\"message\":\"not found\"}");
        }
        System.out.println("[stub server] " + exchange.getRequestMethod() + " " + path + " " + form + " -> " + status + " "
                + (type.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : type));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] result(boolean success, String message) {
        return json("{\"success\":" + success + ",\"message\":\"" + message + "\"}");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] png(int width, int height, Color background) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
