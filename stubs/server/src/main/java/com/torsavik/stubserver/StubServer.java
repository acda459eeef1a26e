// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// one small HTTP server on 127.0.0.1 that keeps its state in memory and computes every answer
// from it. It also serves the web pages the app opens (documents, slips, package, share links),
// the product and slip images, and hosts the recording SDK's upload endpoints under /sdk.
package com.torsavik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torsavik.data.Common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The recording SDK's upload endpoints, registered at "/sdk". */
    public final SdkEndpoints sdk = new SdkEndpoints();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Api.Handler> api = new HashMap<>();
    private final Map<String, Api.Handler> v3 = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort();

        ProductApi.register(api);
        OrderApi.register(api);
        PaymentApi.register(api, v3);
        ReportApi.register(api, v3);

        http.createContext("/api.aspx", this::serveApi);
        http.createContext("/v3/", this::serveV3);
        http.createContext("/sdk", sdk);
        Pages pages = new Pages(store);
        http.createContext("/", ex -> {
            synchronized (store) {
                pages.serve(ex);
            }
        });
    }

    /**
     * Starts the server on 127.0.0.1, port Integer.getInteger("stub.port", 18080), with one
     * account (email, password) and its new merchant: one warehouse, payment channels, VAT types
     * and document types, package UNPAID.
     */
    public static StubServer start(String email, String password) {
        try {
            StubServer s = new StubServer(Integer.getInteger("stub.port", 18080));
            synchronized (s.store) {
                s.store.createAccount(email, password);
            }
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>" */
    public String base() {
        return store.base;
    }

    /** Points com.torsavik.data.Common's URL fields at this server. */
    public void pointApp() {
        String b = base();
        Common.LINK_URL = b + "/api.aspx";
        Common.LINK_URL2 = b + "/v3";
        Common.DOCUMENTPAGE = b + "/Document/DocumentView";
        Common.SLIPPAGE = b + "/Document/SlipView";
        Common.PACKAGEPAGE = b + "/Setting/Package";
        Common.SHARE_URL = b + "/share";
        Common.WEBSITEPAGE = b + "/Home/LogOnMobile";
        Common.ZORT_URL = b;
        Common.WEB_URL = b;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * For tests only: sets the package of the account's merchant. A change of package leaves the
     * mobile package uninstalled (PAID then answers PACKAGE_CODE until INSTALLMOBILEPACKAGE).
     */
    public void setPackageState(String email, PackageState s) {
        synchronized (store) {
            Store.Merchant m = merchant(email);
            if (m.packageState != s) {
                m.packageState = s;
                m.mobileInstalled = false;
            }
        }
    }

    /** On-hand quantity of the product (by code) in the warehouse; 0 when none was booked. */
    public double stock(String email, String productCode, int warehouseId) {
        synchronized (store) {
            Store.Product p = merchant(email).productByCode(productCode);
            if (p == null) {
                throw new IllegalArgumentException("no product " + productCode);
            }
            return p.stock.getOrDefault(warehouseId, 0.0);
        }
    }

    /**
     * For tests: adds an active bundle (no app call creates bundles) made of the products with
     * the given codes, quantities[i] of codes[i] per bundle. Returns the bundle id.
     */
    public int addBundle(String email, String sku, String name, double sellprice, String[] codes,
            double[] quantities) {
        synchronized (store) {
            Store.Merchant m = merchant(email);
            Store.Bundle b = new Store.Bundle(store.nextId("bundle"), sku, name, sellprice);
            for (int i = 0; i < codes.length; i++) {
                Store.Product p = m.productByCode(codes[i]);
                if (p == null) {
                    throw new IllegalArgumentException("no product " + codes[i]);
                }
                b.items.add(new Store.BundleItem(p, quantities[i]));
            }
            m.bundles.add(b);
            return b.id;
        }
    }

    /** For tests: adds a warehouse to the account's merchant (no app call creates warehouses). Returns its id. */
    public int addWarehouse(String email, String code, String name) {
        synchronized (store) {
            Store.Warehouse w = new Store.Warehouse(store.nextId("warehouse"), code, name);
            merchant(email).warehouses.add(w);
            return w.id;
        }
    }

    private Store.Merchant merchant(String email) {
        Store.Account a = store.account(email);
        if (a == null) {
            throw new IllegalArgumentException("no account " + email);
        }
        return a.merchant;
    }

    // ---------------------------------------------------------------------------------------

    private void serveApi(HttpExchange ex) throws IOException {
        JsonObject out;
        String method = "";
        try {
            Req r = Req.read(ex);
            method = r.get("method").trim().toUpperCase(Locale.ROOT);
            synchronized (store) {
                out = api(method, r);
            }
        } catch (Api.Fail f) {
            out = Api.answer(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Api.answer(Api.ERROR, "Server error: " + e);
        }
        if (method.equals("GETPRODUCTREPORT") && !out.has("productTransactionList")) {
            // The app's parser needs this object even on an error answer.
            JsonObject empty = Api.answer(out.get("resCode").getAsString(), out.get("resDesc").getAsString());
            empty.add("list", new JsonArray());
            out.add("productTransactionList", empty);
        }
        json(ex, out);
    }

    private JsonObject api(String method, Req r) {
        try {
            if (method.equals("LOGIN")) {
                return login(r);
            }
            if (method.equals("INSTALLMOBILEPACKAGE")) {
                return installMobilePackage(auth(r));
            }
            Api.Handler h = api.get(method);
            if (h == null) {
                return Api.answer(Api.ERROR, "Unknown method " + method);
            }
            Store.Account a = auth(r);
            gate(a.merchant);
            return h.handle(new Call(r, store, a));
        } catch (Api.Fail f) {
            return Api.answer(f.code, f.getMessage());
        }
    }

    private void serveV3(HttpExchange ex) throws IOException {
        JsonObject out;
        try {
            Req r = Req.read(ex);
            String path = r.path.substring("/v3".length());
            synchronized (store) {
                Api.Handler h = null;
                for (Map.Entry<String, Api.Handler> e : v3.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(path)) {
                        h = e.getValue();
                    }
                }
                if (h == null) {
                    out = Api.answer(Api.ERROR, "Unknown path " + path);
                } else {
                    Store.Account a = auth(r);
                    gate(a.merchant);
                    out = h.handle(new Call(r, store, a));
                }
            }
        } catch (Api.Fail f) {
            out = Api.answer(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Api.answer(Api.ERROR, "Server error: " + e);
        }
        // Chart answers are bound by field name; a missing list would be null in the app.
        if (!out.has("list")) {
            out.add("list", new JsonArray());
        }
        json(ex, out);
    }

    /** userid, password (the sha256 hash LOGIN accepted) and merchantid on every call. */
    private Store.Account auth(Req r) {
        Store.Account a;
        try {
            a = store.account(Integer.parseInt(r.auth("userid")));
        } catch (NumberFormatException e) {
            a = null;
        }
        if (a == null || !String.valueOf(a.merchant.id).equals(r.auth("merchantid"))
                || !a.passwordHash().equalsIgnoreCase(r.auth("password"))) {
            throw Api.error("Invalid user, password or merchant");
        }
        return a;
    }

    /** The package check every data call passes through. */
    private static void gate(Store.Merchant m) {
        switch (m.packageState) {
            case UNPAID:
                throw new Api.Fail(Api.EXPIRED, "Your package has expired. Please extend your package to continue.");
            case OTHER_PACKAGE:
                throw new Api.Fail(Api.OTHERPACKAGE, "Your package does not include the mobile app. Please change your package.");
            case PAID:
            default:
                if (!m.mobileInstalled) {
                    throw new Api.Fail(Api.PACKAGE, "The mobile package is not installed. Please activate it.");
                }
        }
    }

    private static JsonObject installMobilePackage(Store.Account a) {
        Store.Merchant m = a.merchant;
        if (m.packageState == PackageState.PAID) {
            m.mobileInstalled = true;
            return Api.ok();
        }
        gate(m);
        return Api.ok();
    }

    private JsonObject login(Req r) {
        Store.Account a = store.account(r.get("username"));
        if (a == null || !a.passwordHash().equalsIgnoreCase(r.get("password").trim())) {
            return Api.answer(Api.ERROR, "Invalid username or password");
        }
        a.deviceid = r.get("deviceid");
        a.devicetype = r.get("devicetype");
        Store.Merchant m = a.merchant;
        JsonObject o = Api.ok();
        o.addProperty("userid", a.id);
        o.addProperty("merchantid", m.id);
        o.addProperty("displayname", a.displayname);
        o.addProperty("merchantname", m.name);
        o.addProperty("merchanthavelogo", false);
        o.addProperty("devicestatus", true);
        o.addProperty("dashboardmenu", true);
        o.addProperty("productmenu", true);
        o.addProperty("buymenu", true);
        o.addProperty("sellmenu", true);
        o.addProperty("warehousemenu", true);
        o.addProperty("auditstockmenu", true);
        o.addProperty("packmenu", true);
        o.addProperty("addbuy", a.addbuy);
        o.addProperty("addsell", a.addsell);
        o.addProperty("addproduct", a.addproduct);
        o.addProperty("displaystockvalue", true);
        o.addProperty("showproductcost", true);
        o.addProperty("showproductoverview", true);
        Store.VatType v = m.vatType(m.defaultVatTypeId);
        o.addProperty("defaultvatpercent", v == null ? 0 : v.percent);
        o.addProperty("pw", "");
        o.addProperty("lang", "en");
        o.addProperty("showbundle", true);
        o.addProperty("showverifyslip", true);
        return o;
    }

    static void json(HttpExchange ex, JsonObject out) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
