// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// the plain web pages the app opens in its web view (document, slip, package, share and payment
// links) and the stored product and slip images, so that every URL points at this machine.
package com.torsavik.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Pages {

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    void serve(HttpExchange ex) throws IOException {
        Req r = Req.read(ex);
        String path = r.path;
        if (path.startsWith("/img/p") && path.endsWith(".png")) {
            image(ex, productImage(id(path.substring(6, path.length() - 4))));
        } else if (path.startsWith("/img/slip") && path.endsWith(".png")) {
            image(ex, slipImage(id(path.substring(9, path.length() - 4))));
        } else if (path.equalsIgnoreCase("/Document/DocumentView")) {
            Store.Order o = store.order(id(r.get("tid")));
            html(ex, o == null ? 404 : 200, o == null ? notFound() : document(o, r.get("th")));
        } else if (path.equalsIgnoreCase("/Document/SlipView")) {
            Store.Order o = store.order(id(r.get("tid")));
            html(ex, o == null ? 404 : 200, o == null ? notFound() : slips(o));
        } else if (path.equalsIgnoreCase("/Setting/Package")) {
            html(ex, 200, page("Package", "<p>Your package is managed by the shop's account on the web. "
                    + "It cannot be bought or changed from this page.</p>"));
        } else if (path.startsWith("/share/")) {
            Store.ShareLink s = link(path.substring(7), "document");
            Store.Order o = s == null ? null : store.order(s.orderId);
            html(ex, o == null ? 404 : 200, o == null ? notFound() : document(o, s.docName));
        } else if (path.startsWith("/pay/")) {
            Store.ShareLink s = link(path.substring(5), "payment");
            Store.Order o = s == null ? null : store.order(s.orderId);
            html(ex, o == null ? 404 : 200, o == null ? notFound() : payment(o));
        } else if (path.equals("/") || path.equalsIgnoreCase("/Home/LogOnMobile")) {
            html(ex, 200, page("Stock app", "<p>Please use the app to sign in.</p>"));
        } else {
            html(ex, 404, notFound());
        }
    }

    private static int id(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Store.Merchant merchantOf(Store.Order o) {
        for (Store.Merchant m : store.merchants) {
            if (m.orders.contains(o)) {
                return m;
            }
        }
        return null;
    }

    private byte[] productImage(int id) {
        for (Store.Merchant m : store.merchants) {
            Store.Product p = m.product(id);
            if (p != null) {
                return p.image;
            }
        }
        return null;
    }

    private byte[] slipImage(int id) {
        for (Store.Merchant m : store.merchants) {
            for (Store.Slip s : m.slips) {
                if (s.id == id) {
                    return s.image;
                }
            }
        }
        return null;
    }

    private Store.ShareLink link(String token, String kind) {
        for (Store.Merchant m : store.merchants) {
            for (Store.ShareLink s : m.shareLinks) {
                if (s.token.equals(token) && s.kind.equals(kind)) {
                    return s;
                }
            }
        }
        return null;
    }

    private String document(Store.Order o, String docName) {
        Store.Merchant m = merchantOf(o);
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc(m == null ? "" : m.name)).append("</p>");
        b.append("<p>").append(esc(o.typeText())).append(" ").append(esc(o.number)).append(", ")
                .append(esc(day(o.date))).append("</p>");
        b.append("<p>Customer: ").append(esc(o.customername.isEmpty() ? "-" : o.customername)).append("</p>");
        b.append("<table><tr><th>Code</th><th>Name</th><th>Qty</th><th>Price</th><th>Total</th></tr>");
        for (Store.Line l : o.lines) {
            b.append("<tr><td>").append(esc(l.code)).append("</td><td>").append(esc(l.name)).append("</td><td>")
                    .append(Api.qty(l.number)).append("</td><td>").append(Api.money(l.pricepernumber))
                    .append("</td><td>").append(Api.money(l.totalprice)).append("</td></tr>");
        }
        b.append("</table>");
        b.append("<p>Subtotal ").append(Api.money(o.subtotal)).append("</p>");
        if (o.discount != 0) {
            b.append("<p>Discount ").append(Api.money(o.discount)).append("</p>");
        }
        if (o.shippingamount != 0) {
            b.append("<p>Shipping ").append(Api.money(o.shippingamount)).append("</p>");
        }
        if (o.vatamount != 0) {
            b.append("<p>VAT ").append(Api.qty(o.vatpercent)).append("% ").append(Api.money(o.vatamount)).append("</p>");
        }
        b.append("<p>Total ").append(Api.money(o.amount)).append("</p>");
        b.append("<p>Paid ").append(Api.money(o.paymentamount)).append(" (")
                .append(esc(Store.Merchant.paymentStatusText(o))).append(")</p>");
        return page(docName == null || docName.isEmpty() ? o.typeText() : docName, b.toString());
    }

    private String slips(Store.Order o) {
        Store.Merchant m = merchantOf(o);
        StringBuilder b = new StringBuilder("<p>").append(esc(o.number)).append("</p>");
        int n = 0;
        if (m != null) {
            for (Store.Slip s : m.slips) {
                if (s.orderId == o.id) {
                    n++;
                    b.append("<p>").append(esc(time(s.receivedAt))).append(" ").append(Api.money(s.amount))
                            .append(s.used ? " (used)" : " (not used)").append("</p><img src=\"/img/slip")
                            .append(s.id).append(".png\" alt=\"slip\">");
                }
            }
        }
        if (n == 0) {
            b.append("<p>No slips.</p>");
        }
        return page("Slip", b.toString());
    }

    private String payment(Store.Order o) {
        Store.Merchant m = merchantOf(o);
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc(m == null ? "" : m.name)).append("</p>");
        b.append("<p>").append(esc(o.number)).append(", ").append(esc(day(o.date))).append("</p>");
        b.append("<p>Total ").append(Api.money(o.amount)).append("</p>");
        b.append("<p>Outstanding ").append(Api.money(o.status == 2 ? 0 : o.outstanding())).append("</p>");
        if (m != null) {
            b.append("<ul>");
            for (Store.PaymentChannel c : m.paymentChannels) {
                b.append("<li>").append(esc(c.name)).append("</li>");
            }
            b.append("</ul>");
        }
        return page("Payment", b.toString());
    }

    private static String day(long millis) {
        return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("d MMM yyyy HH:mm", Locale.ENGLISH).format(new Date(millis));
    }

    private static String notFound() {
        return page("Not found", "<p>This page does not exist.</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, int status, String html) throws IOException {
        StubServer.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange ex, byte[] png) throws IOException {
        if (png == null) {
            html(ex, 404, notFound());
        } else {
            StubServer.send(ex, 200, "image/png", png);
        }
    }
}
