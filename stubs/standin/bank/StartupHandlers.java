/*
 * Stand-in for the bank's servers: the start of the app: the access control and release notes
 * (BuzzConfigurationJson), the public configuration (RetrievePublicConfigurationJson: legal terms,
 * timeouts, public home links and banners, side-menu links, security rules, tracing), the version
 * check (CSAPI app version) and the documents and images those point at.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StartupHandlers implements BankServer.HandlerModule {

    /** Key the app checks the access control signature with (HMAC-SHA256). */
    static final String ACCESS_CONTROL_KEY = "https://mobile-banking.example";

    @Override
    public void register(BankServer server) {
        // op 1, GET: BuzzConfigurationJson and, once logged in, RetrieveConfigurationJson
        server.route("GET", BankServer.ROOT + "/SessionJson", this::configuration);
        // op 3, POST
        server.route("POST", BankServer.ROOT + "/RetrievePublicConfigurationJson", this::publicConfiguration);
        server.route("*", "/csapi/app/version.json", this::version);
        server.route("GET", BankServer.ROOT + "/docs/{name}", this::document);
        server.route("GET", BankServer.ROOT + "/img/{name}", this::image);
    }

    // ------------------------------------------------------------------ op 1 GET

    /**
     * The app's configuration: access control and release notes for every caller, plus the
     * private configuration (identification types, block reasons, limits, texts, urls...).
     */
    Answer configuration(Request request) {
        JSONObject root = Json.ok();
        // The bank's access control (bank info "accessControl": active, serial, blocked tickets,
        // guard time), signed over the fields as the app joins them.
        JSONObject state = request.bank().info().optJSONObject("accessControl");
        boolean active = state != null && state.optBoolean("active", false);
        int serial = state != null ? state.optInt("serial", 1) : 1;
        int guard = state != null ? state.optInt("updateTimeInSeconds", 3600) : 3600;
        JSONArray tickets = state != null ? state.optJSONArray("blockedTickets") : null;
        JSONObject acl = Json.obj("active", active, "serial", serial, "updateTimeInSeconds", guard);
        StringBuilder ticketText = new StringBuilder();
        if (tickets != null) {
            Json.put(acl, "blockedTickets", tickets);
            for (int i = 0; i < tickets.length(); i++) {
                ticketText.append(tickets.optInt(i));
            }
        }
        JSONObject message = Json.obj("spa", "La aplicación no está disponible en este momento.",
                "eng", "The application is not available at the moment.");
        Json.put(acl, "message", message);
        String signed = active + "" + serial + ticketText + guard + message.optString("spa") + message.optString("eng");
        Json.put(acl, "signature", hmac(ACCESS_CONTROL_KEY, signed));
        Json.put(root, "accessControl", acl);

        JSONArray releaseNotes = new JSONArray();
        releaseNotes.put(Json.obj("platform", "Android", "appVersion", "5.0", "publicationDate", "2024-05-01",
                "mdpiUrl", base(request) + "/docs/novedades.html", "hdpiUrl", base(request) + "/docs/novedades.html"));
        Json.put(root, "releaseNotes", releaseNotes);

        // private configuration
        Json.put(root, "identificationTypes", identificationTypes());
        Json.put(root, "accountTransfersComission", "0,00");
        JSONArray blockReasons = new JSONArray();
        blockReasons.put(Json.obj("code", "01", "description", "Robo"));
        blockReasons.put(Json.obj("code", "02", "description", "Extravío"));
        blockReasons.put(Json.obj("code", "03", "description", "Uso indebido"));
        Json.put(root, "cardBlockReasons", blockReasons);
        JSONArray returnReasons = new JSONArray();
        returnReasons.put(Json.obj("code", "01", "description", "No reconozco el cargo"));
        returnReasons.put(Json.obj("code", "02", "description", "Importe incorrecto"));
        Json.put(root, "directDebitReturnReasons", returnReasons);
        JSONArray limits = new JSONArray();
        for (String op : new String[] {"accountTransfer", "accountInternalTransfer", "cardTransfer", "mobileCash", "mobilePhoneRecharge"}) {
            limits.put(Json.obj("operationName", op, "minValue", 1.0, "maxValue", 500000.0));
        }
        Json.put(root, "operationLimits", limits);
        JSONArray markets = new JSONArray();
        markets.put(Json.obj("code", "BVC", "ric", "BVC", "description", "Bolsa de Valores de Caracas", "isDefault", true));
        Json.put(root, "stockMarkets", markets);
        Json.put(root, "texts", new JSONArray().put(DevicesHandlers.texts()));
        Json.put(root, "urls", new JSONArray());
        Json.put(root, "decimals", new JSONArray());
        JSONObject bank = request.bank().info();
        Json.put(root, "bbvaPhoneRequestManager", bank.optString("requestManagerPhone"));
        Json.put(root, "bbvaPhoneCustomerCare", bank.optString("customerCarePhone"));
        Json.put(root, "urlBBVAContigo", base(request) + "/docs/contigo.html");
        Json.put(root, "note", Json.obj("maxLength", 250));
        Json.put(root, "associatedFile", Json.obj("maxFiles", 3, "maxSizeInBytes", 1048576));
        Json.put(root, "devices", Json.obj("maxDevices", 3));
        Json.put(root, "transactionPasswordChangeAvailable", true);
        Json.put(root, "pin", Json.obj("minLength", 4, "maxLength", 4));
        return Answer.json(root);
    }

    static JSONArray identificationTypes() {
        JSONArray types = new JSONArray();
        types.put(Json.obj("code", "V", "description", "Venezolano", "requiresId", true));
        types.put(Json.obj("code", "E", "description", "Extranjero", "requiresId", true));
        types.put(Json.obj("code", "P", "description", "Pasaporte", "requiresId", true));
        return types;
    }

    // ------------------------------------------------------------------ op 3

    Answer publicConfiguration(Request request) {
        // The bank's services out of service (bank info "outOfService"): the configuration
        // cannot be had.
        if (request.bank().info().optBoolean("outOfService", false)) {
            return Answer.text(503, "Servicio no disponible");
        }
        String base = base(request);
        JSONObject bank = request.bank().info();
        JSONObject c = Json.ok();
        Json.put(c, "legalTerms", Json.obj("publicationDate", "2024-01-15", "url", base + "/docs/condiciones.html"));
        Json.put(c, "legalTermsLCI", Json.obj("publicationDate", "2024-01-15", "url", base + "/docs/condiciones-lci.html"));
        Json.put(c, "legalTermsProvitexto", Json.obj("publicationDate", "2024-01-15", "url", base + "/docs/condiciones-provitexto.html"));
        Json.put(c, "timeoutsInSeconds", Json.obj("loginRequest", 60, "serviceRequest", 60, "automaticPing", 240, "userInactivity", 300));
        Json.put(c, "dropdownAlert", Json.obj("millisecondsPerWord", 300, "millisecondsMinimum", 4000, "millisecondsMaximum", 8000));
        Json.put(c, "bbvaGame", false);
        Json.put(c, "mat", false);
        Json.put(c, "enrollment", true);
        Json.put(c, "bbvaPublicPhoneNumber", bank.optString("publicPhone"));
        Json.put(c, "bbvaPublicPhoneRequestManager", bank.optString("requestManagerPhone"));
        Json.put(c, "urlBBVAContigo", base + "/docs/contigo.html");
        Json.put(c, "enrollmentIdentificationTypes", identificationTypes());
        Json.put(c, "clientIdentificationTypes", identificationTypes());
        Json.put(c, "releaseNotes", Json.obj("publicationDate", "2024-05-01", "url", base + "/docs/novedades.html"));
        if (bank.optJSONObject("initialMessage") != null) {
            Json.put(c, "initialMessage", bank.optJSONObject("initialMessage"));
        }
        JSONObject insecure = Json.obj("title", "Dispositivo no seguro",
                "message", "Su dispositivo tiene permisos de administrador o depuración activos. Sus datos podrían estar en riesgo.",
                "actions", new JSONArray().put(Json.obj("description", "Más información", "title", "Seguridad",
                        "contentType", "web", "url", base + "/docs/seguridad.html"))
                        .put(Json.obj("description", "Continuar", "url", "")));
        Json.put(c, "rootedDeviceMessage", insecure);
        Json.put(c, "debuggingDeviceMessage", insecure);

        JSONArray homeLinks = new JSONArray();
        homeLinks.put(Json.obj("contentType", "web", "description", "Tarifas y comisiones", "title", "Tarifas",
                "url", base + "/docs/tarifas.html", "imageUrl", base + "/img/tarifas.png"));
        homeLinks.put(Json.obj("contentType", "web", "description", "Seguridad en línea", "title", "Seguridad",
                "url", base + "/docs/seguridad.html", "imageUrl", base + "/img/seguridad.png"));
        Json.put(c, "publicHomeLinks", homeLinks);
        Json.put(c, "publicHomeDefaultBannerTimeInMilliseconds", 5000);
        JSONArray banners = new JSONArray();
        banners.put(Json.obj("contentType", "web", "delayInSeconds", 5, "description", "Tu tarjeta de crédito con más beneficios",
                "title", "Tarjetas", "url", base + "/docs/tarjetas.html", "imageUrl", base + "/img/banner-tarjetas.png"));
        banners.put(Json.obj("contentType", "web", "delayInSeconds", 5, "description", "Ahorra con nuestras cuentas",
                "title", "Cuentas", "url", base + "/docs/cuentas.html", "imageUrl", base + "/img/banner-cuentas.png"));
        Json.put(c, "publicHomeBanners", banners);

        JSONArray menu = new JSONArray();
        String[][] families = {
                {"accounts", "Cuentas"}, {"cards", "Tarjetas"}, {"lci", "Línea de crédito"}, {"loans", "Préstamos"},
                {"trust_funds", "Fideicomisos"}, {"investments", "Inversiones"}, {"mutual_funds", "Fondos mutuales"},
                {"check_book", "Chequeras"}};
        for (String[] f : families) {
            menu.put(Json.obj("contentType", "productFamily", "url", f[0], "description", f[1], "title", f[1], "publicScope", false, "force", "check_book".equals(f[0])));
        }
        menu.put(Json.obj("contentType", "inAppScreen", "url", "global_position", "description", "Posición global", "publicScope", false, "force", true));
        menu.put(Json.obj("contentType", "inAppScreen", "url", "service_payment", "description", "Pago de servicios", "publicScope", false, "force", true));
        menu.put(Json.obj("contentType", "inAppScreen", "url", "personal_area", "description", "Área personal", "publicScope", false, "force", true));
        menu.put(Json.obj("contentType", "inAppScreen", "url", "about", "description", "Acerca de", "publicScope", true, "force", true));
        menu.put(Json.obj("contentType", "inAppScreen", "url", "home", "description", "Inicio", "publicScope", true, "force", true));
        menu.put(Json.obj("contentType", "web", "url", base + "/docs/preguntas.html", "description", "Preguntas frecuentes", "title", "Preguntas frecuentes", "publicScope", true, "shakeGesture", true, "force", false));
        Json.put(c, "menuLinks", menu);

        JSONObject security = new JSONObject();
        Json.put(security, "accessPassword", rule(6, 8, "Clave de acceso", "alphanumeric"));
        Json.put(security, "updateAccessPassword", rule(6, 8, "Nueva clave de acceso", "alphanumeric"));
        Json.put(security, "transactionPassword", rule(4, 6, "Clave de operaciones", "numeric"));
        Json.put(security, "otp", rule(6, 6, "Código recibido por SMS", "numeric"));
        Json.put(security, "validationCodeCVV", rule(3, 3, "Código de seguridad (CVV)", "numeric"));
        Json.put(security, "passwordTDC", rule(4, 4, "Clave de la tarjeta", "numeric"));
        Json.put(security, "accessTDD", rule(6, 6, "Clave de la tarjeta de débito", "numeric"));
        Json.put(security, "specialKey", rule(8, 8, "Clave especial", "numeric"));
        Json.put(security, "transferValidationRequestCVV", Json.obj("minAmountToThirdParty", "5000", "minAmountToOtherAccounts", "5000"));
        Json.put(security, "otpPattern", Json.obj("smsNumbers", new JSONArray().put("2200"),
                "regExp", new JSONArray().put("\\D*([0-9]{6})\\D*")));
        Json.put(c, "security", security);
        Json.put(c, "publicDocuments", Json.obj("lopdPhoneMail", base + "/docs/proteccion-datos.html"));
        JSONArray countries = new JSONArray();
        countries.put(Json.obj("code", "58", "description", "Venezuela"));
        countries.put(Json.obj("code", "57", "description", "Colombia"));
        countries.put(Json.obj("code", "34", "description", "España"));
        Json.put(c, "countryCodes", countries);
        JSONArray help = new JSONArray();
        help.put(Json.obj("location", "login", "title", "Ayuda para ingresar", "url", base + "/docs/ayuda-ingreso.html", "contentType", "web"));
        help.put(Json.obj("location", "enrollment", "title", "Ayuda para afiliarse", "url", base + "/docs/ayuda-afiliacion.html", "contentType", "web"));
        // the third is the help of the password forms
        help.put(Json.obj("location", "password", "title", "Cómo crear su clave", "url", base + "/docs/ayuda-clave.html", "contentType", "web"));
        Json.put(c, "helpUrls", help);
        Json.put(c, "about", Json.obj("supportEmail", bank.optString("supportEmail"), "twitter", "@provinet",
                "twitterUrlScheme", "twitter://user?screen_name=provinet", "facebook", base + "/docs/redes.html",
                "facebookUrlScheme", "fb://page/1", "youtube", base + "/docs/redes.html", "instagram", base + "/docs/redes.html",
                "blog_provinet", base + "/docs/blog.html", "blog_bbva", base + "/docs/blog.html"));
        Json.put(c, "LOPDMultichannelContract", base + "/docs/contrato-multicanal.html");
        Json.put(c, "multichannelContract", true);
        Json.put(c, "monthSearchLimits", 3);
        Json.put(c, "usePuntuame", true);
        JSONObject tagger = Json.obj("useTagger", true, "useMAT", false, "useSumidero", true, "useSiteCatalyst", false,
                "useGAN", false, "reportActions", true, "reportOperations", true, "reportStates", true, "reportLiveData", false,
                "maxSeverityLevel", 7);
        Json.put(tagger, "hydraUrls", new JSONArray().put(server(request) + "/hydra"));
        Json.put(tagger, "listenerUrls", new JSONArray().put(server(request) + "/sumidero"));
        // the operations whose outcome the bank wants reported: access, enrollment, session
        Json.put(tagger, "methodsToTrace", new JSONArray().put("Login1").put("Login2").put("Logout")
                .put("BBAccesoCliente.accesoCIEnrollment").put("BBAccesoCliente.envioToken")
                .put("BBAccesoCliente.enrollmentUser").put("BBSession.checkSession"));
        Json.put(c, "tagger", tagger);
        return Answer.json(c);
    }

    private static JSONObject rule(int min, int max, String description, String type) {
        return Json.obj("minLength", min, "maxLength", max, "description", description, "descriptionType", type);
    }

    // ------------------------------------------------------------------ version check

    /** Action 0: the version is current; 1: an optional update; 2: an update is required. */
    Answer version(Request request) {
        String version = request.param("version");
        String latest = request.bank().info().optString("appVersion", "5.0");
        int action = 0;
        String info = "Versión vigente";
        if (version != null && compare(version, latest) < 0) {
            String[] v = version.split("\\.");
            String[] l = latest.split("\\.");
            action = (!v[0].equals(l[0])) ? 2 : 1;
            info = action == 2 ? "Debe actualizar la aplicación" : "Hay una nueva versión disponible";
        }
        JSONObject root = new JSONObject();
        Json.put(root, "result", Json.obj("code", "200", "info", info, "message", info));
        JSONObject data = Json.obj("action", Integer.toString(action));
        Json.put(data, "url", request.bank().info().optString("latestVersionUrl", ""));
        Json.put(root, "data", data);
        return Answer.json(root);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ documents and images

    Answer document(Request request) {
        String name = request.var("name").replace(".html", "").replace('-', ' ');
        String title = name.isEmpty() ? "Documento" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String html = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + request.bank().info().optString("name")
                + ". Este documento recoge la información de " + name + " vigente.</p></body></html>";
        return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A small PNG with the image's name written on it. */
    Answer image(Request request) throws Exception {
        String name = request.var("name").replaceAll("\\.[a-z]+$", "").replace('-', ' ');
        boolean banner = name.startsWith("banner");
        BufferedImage img = new BufferedImage(banner ? 640 : 96, banner ? 240 : 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x004481));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, banner ? 32 : 14));
        g.drawString(name, 10, img.getHeight() / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Answer(200, "image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ helpers

    /** Scheme, host and port this request came to. */
    static String server(Request request) {
        return request.server.getUrl();
    }

    static String base(Request request) {
        return server(request) + BankServer.ROOT;
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] d = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
