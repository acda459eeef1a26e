// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// one authenticated call as the handler files see it (request, user, merchant, store).
package com.torsavik.stubserver;

final class Call {

    final Req req;
    final Store store;
    final Store.Account user;
    final Store.Merchant m;

    Call(Req req, Store store, Store.Account user) {
        this.req = req;
        this.store = store;
        this.user = user;
        this.m = user == null ? null : user.merchant;
    }

    String p(String name) {
        return req.get(name);
    }

    int i(String name, int def) {
        String v = req.get(name).trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    /** The search text, or "" when isquicksearch is given and is not 1. */
    String search() {
        if (req.has("isquicksearch") && i("isquicksearch", 0) != 1) {
            return "";
        }
        return p("quicksearchtext").trim();
    }

    int transactiontype() {
        int t = i("transactiontype", 0);
        if (t != 1 && t != 2) {
            throw Api.error("Unknown transaction type");
        }
        return t;
    }

    Store.Order order(String param) {
        Store.Order o = m.order(i(param, 0));
        if (o == null) {
            throw Api.error("Order not found");
        }
        return o;
    }

    Store.Product product(String param) {
        Store.Product p = m.product(i(param, 0));
        if (p == null) {
            throw Api.error("Product not found");
        }
        return p;
    }
}
