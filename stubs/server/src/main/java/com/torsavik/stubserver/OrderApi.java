// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// contacts, sales and shipping channels, the order form's basic lists, and sales and purchase
// orders (create, list, detail, transfer, delete, void, find by number).
package com.torsavik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class OrderApi {

    private OrderApi() {
    }

    static void register(Map<String, Api.Handler> api) {
        api.put("GETCONTACTLIST", OrderApi::contactList);
        api.put("GETSALESCHANNELLIST", c -> channelList(c, c.m.salesChannels));
        api.put("GETSHIPPINGCHANNELLIST", c -> channelList(c, c.m.shippingChannels));
        api.put("GETBASICLIST", OrderApi::basicList);
        api.put("ADDTRANSACTION", OrderApi::addTransaction);
        api.put("GETTRANSACTIONLIST", OrderApi::transactionList);
        api.put("GETTRANSACTIONDETAIL", OrderApi::transactionDetail);
        api.put("UPDATETRANSACTION", OrderApi::updateTransaction);
        api.put("DELETETRANSACTION", OrderApi::deleteTransaction);
        api.put("VOIDTRANSACTION", OrderApi::voidTransaction);
        api.put("CHECKTRANSACTIONWITHNUMBER", OrderApi::checkTransactionWithNumber);
    }

    // --- contacts and channels -----------------------------------------------------------------

    /** All the merchant's contacts by name; search on name, code, phone, email and id number. */
    private static JsonObject contactList(Call c) {
        String s = c.search();
        List<Store.Contact> l = new ArrayList<>();
        for (Store.Contact k : c.m.contacts) {
            if (Api.contains(k.name, s) || Api.contains(k.code, s) || Api.contains(k.phone, s)
                    || Api.contains(k.email, s) || Api.contains(k.idnumber, s)) {
                l.add(k);
            }
        }
        l.sort(Comparator.comparing((Store.Contact k) -> k.name.toLowerCase()).thenComparingInt(k -> k.id));
        Api.Page<Store.Contact> pg = Api.page(l, c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            Store.Contact k = pg.items.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("no", pg.no(i));
            o.addProperty("id", k.id);
            o.addProperty("name", k.name);
            o.addProperty("code", k.code);
            o.addProperty("idnumber", k.idnumber);
            o.addProperty("phone", k.phone);
            o.addProperty("email", k.email);
            o.addProperty("address", k.address);
            arr.add(o);
        }
        JsonObject o = Api.ok();
        o.add("contact", arr);
        pg.keys(o);
        return o;
    }

    private static JsonObject channelList(Call c, List<Store.Channel> channels) {
        String s = c.p("quicksearchtext").trim();
        List<Store.Channel> l = new ArrayList<>();
        for (Store.Channel ch : channels) {
            if (Api.contains(ch.name, s)) {
                l.add(ch);
            }
        }
        l.sort(Comparator.comparing((Store.Channel ch) -> ch.name.toLowerCase()).thenComparingInt(ch -> ch.id));
        Api.Page<Store.Channel> pg = Api.page(l, c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (Store.Channel ch : pg.items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", ch.id);
            o.addProperty("name", ch.name);
            arr.add(o);
        }
        JsonObject o = Api.ok();
        o.add("list", arr);
        pg.keys(o);
        return o;
    }

    // --- the order form ------------------------------------------------------------------------

    static JsonArray warehouses(Store.Merchant m) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < m.warehouses.size(); i++) {
            Store.Warehouse w = m.warehouses.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("no", i + 1);
            o.addProperty("id", w.id);
            o.addProperty("code", w.code);
            o.addProperty("name", w.name);
            arr.add(o);
        }
        return arr;
    }

    private static JsonObject basicList(Call c) {
        int type = c.transactiontype();
        JsonArray vat = new JsonArray();
        for (Store.VatType v : c.m.vatTypes) {
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("name", v.name);
            o.addProperty("percent", v.percent);
            o.addProperty("calculatetype", v.calculatetype);
            vat.add(o);
        }
        JsonObject wl = Api.ok();
        JsonArray wh = warehouses(c.m);
        wl.add("warehouse", wh);
        wl.addProperty("PageNo", 1);
        wl.addProperty("TotalPage", 1);
        wl.addProperty("Count", wh.size());

        JsonObject o = Api.ok();
        o.addProperty("suggestednumber", c.m.nextOrderNumber(type));
        o.add("vattype", vat);
        o.add("warehouselist", wl);
        o.addProperty("defaultvattypeid", c.m.defaultVatTypeId);
        o.addProperty("previousdate", true);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return "";
        }
        String s = e.getAsString();
        return s.equals("null") ? "" : s;
    }

    private static double dbl(JsonObject o, String k) {
        Double d = Api.number(str(o, k));
        return d == null ? 0 : d;
    }

    private static int integer(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    /** The transaction object: the JSON body, or a form field holding it. */
    private static JsonObject transactionBody(Call c) {
        if (c.req.json != null) {
            return c.req.json;
        }
        for (String v : c.req.params.values()) {
            JsonObject o = Req.jsonObject(v);
            if (o != null && o.has("transactionproduct")) {
                return o;
            }
        }
        throw Api.error("No transaction data");
    }

    private static JsonObject addTransaction(Call c) {
        int type = c.transactiontype();
        if (!c.user.mayAdd(type)) {
            throw Api.error("You may not add this kind of order");
        }
        JsonObject body = transactionBody(c);
        int warehouseId = c.i("warehouseid", 0);
        Store.Warehouse warehouse = warehouseId == 0 ? null : c.m.warehouse(warehouseId);
        if (warehouseId != 0 && warehouse == null) {
            throw Api.error("Warehouse not found");
        }
        String number = str(body, "number").trim();
        if (number.isEmpty()) {
            throw Api.error("Please enter the document number");
        }
        Store.VatType vat = c.m.vatType(integer(body, "vattypeid"));
        if (vat == null) {
            throw Api.error("Unknown VAT type");
        }
        JsonElement rowsEl = body.get("transactionproduct");
        if (rowsEl == null || !rowsEl.isJsonArray() || rowsEl.getAsJsonArray().size() == 0) {
            throw Api.error("Please add at least one product");
        }

        Store.Order o = new Store.Order(c.store.nextId("order"), type);
        for (JsonElement el : rowsEl.getAsJsonArray()) {
            if (!el.isJsonObject()) {
                throw Api.error("Bad product row");
            }
            JsonObject row = el.getAsJsonObject();
            double qty = Api.r2(dbl(row, "number"));
            double price = Api.r2(dbl(row, "pricepernumber"));
            if (qty <= 0 || price < 0) {
                throw Api.error("Quantity must be more than 0 and price not below 0");
            }
            double rowTotal = Api.r2(qty * price);
            int bundleId = integer(row, "bundlessetid");
            int productId = integer(row, "productid");
            if (bundleId > 0) {
                Store.Bundle b = c.m.bundle(bundleId);
                if (b == null || b.items.isEmpty()) {
                    throw Api.error("Bundle not found");
                }
                addBundleLines(c, o, b, qty, rowTotal);
            } else {
                Store.Product p = c.m.product(productId);
                if (p == null) {
                    throw Api.error("Product not found");
                }
                Store.Line l = new Store.Line(c.store.nextId("line"));
                l.productId = p.id;
                l.code = p.code;
                l.name = p.name;
                l.unittext = p.unittext;
                l.number = qty;
                l.pricepernumber = price;
                l.totalprice = rowTotal;
                o.lines.add(l);
            }
        }

        if (c.m.numberUsed(type, number)) {
            throw new Api.Fail(Api.DUPLICATE, c.m.nextOrderNumber(type));
        }
        o.number = number;
        o.date = day(str(body, "transactiondate"));
        o.createdAt = Store.now();
        o.updatedAt = o.createdAt;
        contact(c, o, body, type);
        o.saleschannel = channelName(c, c.m.salesChannels, str(body, "saleschannel"));
        o.shippingchannel = channelName(c, c.m.shippingChannels, str(body, "shippingchannel"));
        o.description = str(body, "description");

        // Totals (the app's own formula).
        o.vattypeid = vat.id;
        o.vatpercent = vat.percent;
        o.calculatetype = vat.calculatetype;
        o.isshippingvat = integer(body, "isshippingvat") == 1 ? 1 : 0;
        Double d = Api.number(str(body, "discounttext"));
        o.discount = d == null ? 0 : Api.r2(d);
        o.shippingamount = Api.r2(dbl(body, "shippingamount"));
        double sub = 0;
        for (Store.Line l : o.lines) {
            sub += l.totalprice;
        }
        o.subtotal = Api.r2(sub);
        totals(o);

        c.m.orders.add(o);
        if (warehouse != null) {
            o.warehouseId = warehouse.id;
            moveRemaining(c.m, o, warehouse);
            o.status = 1;
        } else {
            o.status = 0;
        }
        JsonObject out = Api.ok();
        out.addProperty("resDesc2", "Saved " + o.number);
        return out;
    }

    /** One line per bundle component; the row total is split by component sell value. */
    private static void addBundleLines(Call c, Store.Order o, Store.Bundle b, double qty, double rowTotal) {
        int tbid = c.store.nextId("transactionbundle");
        double weightSum = 0;
        for (Store.BundleItem it : b.items) {
            weightSum += it.product.sellprice * it.quantity;
        }
        boolean byValue = weightSum > 0;
        if (!byValue) {
            for (Store.BundleItem it : b.items) {
                weightSum += it.quantity;
            }
        }
        double given = 0;
        for (int i = 0; i < b.items.size(); i++) {
            Store.BundleItem it = b.items.get(i);
            double w = byValue ? it.product.sellprice * it.quantity : it.quantity;
            double share = i == b.items.size() - 1 ? Api.r2(rowTotal - given)
                    : Api.r2(weightSum > 0 ? rowTotal * w / weightSum : 0);
            given += share;
            Store.Line l = new Store.Line(c.store.nextId("line"));
            l.productId = it.product.id;
            l.code = it.product.code;
            l.name = it.product.name;
            l.unittext = it.product.unittext;
            l.number = Api.r2(it.quantity * qty);
            l.pricepernumber = l.number > 0 ? Api.r2(share / l.number) : 0;
            l.totalprice = share;
            l.transactionbundleid = tbid;
            l.bundleId = b.id;
            l.bundleSku = b.sku;
            l.bundleName = b.name;
            l.bundleNumber = qty;
            l.bundleImagepath = "";
            o.lines.add(l);
        }
    }

    /** VAT and grand total from subtotal, discount, shipping and the VAT type. */
    static void totals(Store.Order o) {
        double p = o.vatpercent;
        double base = o.isshippingvat == 1 ? Api.r2(o.subtotal - o.discount + o.shippingamount)
                : Api.r2(o.subtotal - o.discount);
        if (o.calculatetype == 1) {
            o.vatamount = Api.r2(base - Api.r2(base * 100 / (100 + p)));
            o.amount = o.isshippingvat == 1 ? base : Api.r2(base + o.shippingamount);
        } else {
            o.vatamount = Api.r2(p / 100 * base);
            o.amount = o.isshippingvat == 1 ? Api.r2(base + o.vatamount)
                    : Api.r2(base + o.vatamount + o.shippingamount);
        }
    }

    private static long day(String yyyyMMdd) {
        LocalDate d;
        try {
            d = LocalDate.parse(yyyyMMdd.trim());
        } catch (DateTimeParseException e) {
            d = LocalDate.now();
        }
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static void contact(Call c, Store.Order o, JsonObject body, int type) {
        int id = integer(body, "contactid");
        Store.Contact k = null;
        if (id > 0) {
            k = c.m.contact(id);
            if (k == null) {
                throw Api.error("Contact not found");
            }
        } else {
            String name = str(body, "customername").trim();
            String phone = str(body, "customerphone").trim();
            if (!name.isEmpty()) {
                for (Store.Contact x : c.m.contacts) {
                    if (x.name.equalsIgnoreCase(name) && x.phone.equals(phone)) {
                        k = x;
                    }
                }
                if (k == null) {
                    k = new Store.Contact(c.store.nextId("contact"));
                    k.code = c.m.nextContactCode();
                    k.name = name;
                    k.phone = phone;
                    k.idnumber = str(body, "customeridnumber").trim();
                    k.email = str(body, "customeremail").trim();
                    k.address = str(body, "customeraddress").trim();
                    c.m.contacts.add(k);
                }
            }
        }
        if (k != null) {
            o.contactId = k.id;
            o.customername = k.name;
            o.customercode = k.code;
            o.customeridnumber = k.idnumber;
            o.customerphone = k.phone;
            o.customeremail = k.email;
            o.customeraddress = k.address;
        }
    }

    private static String channelName(Call c, List<Store.Channel> list, String name) {
        return Api.blank(name) ? "" : c.m.channel(list, name).name;
    }

    /** Moves every quantity not moved yet (purchase in, sale out) and marks the order moved. */
    private static void moveRemaining(Store.Merchant m, Store.Order o, Store.Warehouse w) {
        for (Store.Line l : o.lines) {
            Store.Product p = m.product(l.productId);
            double rest = Api.r2(l.number - l.stocknumber);
            if (p == null || p.producttype != 0 || rest == 0) {
                continue;
            }
            m.move(p, w, o.transactiontype == 1 ? rest : -rest, o);
            l.stocknumber = l.number;
            o.havestockmovement = true;
        }
        o.updatedAt = Store.now();
    }

    // --- lists and detail ----------------------------------------------------------------------

    private static JsonObject transactionList(Call c) {
        int type = c.transactiontype();
        String s = c.search();
        List<Store.Order> l = new ArrayList<>();
        for (Store.Order o : c.m.orders) {
            if (o.transactiontype == type && (Api.contains(o.number, s) || Api.contains(o.customername, s)
                    || Api.contains(o.customerphone, s) || Api.contains(o.trackingno, s)
                    || Api.contains(o.saleschannel, s))) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparingLong((Store.Order o) -> o.date).thenComparingInt(o -> o.id).reversed());
        Api.Page<Store.Order> pg = Api.page(l, c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            Store.Order o = pg.items.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("no", pg.no(i));
            r.addProperty("id", o.id);
            r.addProperty("number", o.number);
            r.addProperty("transactiondate", Api.date(o.date));
            r.addProperty("amount", o.amount);
            r.addProperty("status", o.status);
            r.addProperty("customername", o.customername);
            r.addProperty("paymentstatustext", Store.Merchant.paymentStatusText(o));
            r.addProperty("paymentamount", o.paymentamount);
            r.addProperty("advancepaymentamount", o.advancepaymentamount);
            r.addProperty("saleschannel", o.saleschannel);
            r.addProperty("havestockmovement", o.havestockmovement);
            arr.add(r);
        }
        JsonObject o = Api.ok();
        o.add("transaction", arr);
        pg.keys(o);
        return o;
    }

    static boolean canDelete(Store.Account u, Store.Order o) {
        return (o.status == 0 || o.status == 3 || o.status == 4 || o.status == 5) && !o.havestockmovement
                && o.paymentamount == 0 && u.mayAdd(o.transactiontype);
    }

    static boolean canPayment(Store.Order o) {
        return o.status != 2 && o.paymentamount < o.amount;
    }

    private static JsonObject transactionDetail(Call c) {
        Store.Order o = c.order("id");
        JsonObject r = Api.ok();
        r.addProperty("no", 1);
        r.addProperty("id", o.id);
        r.addProperty("number", o.number);
        r.addProperty("contactid", o.contactId);
        r.addProperty("customername", o.customername);
        r.addProperty("customeremail", o.customeremail);
        r.addProperty("customerphone", o.customerphone);
        r.addProperty("customeraddress", o.customeraddress);
        r.addProperty("status", o.status);
        r.addProperty("statustext", o.statusText());
        r.addProperty("paymentstatustext", Store.Merchant.paymentStatusText(o));
        r.addProperty("amount", o.amount);
        r.addProperty("vatamount", o.vatamount);
        r.addProperty("vatpercent", o.vatpercent);
        r.addProperty("isshippingvat", o.isshippingvat);
        r.addProperty("shippingamount", o.shippingamount);
        r.addProperty("voucheramount", 0);
        r.addProperty("discounttext", o.discount == 0 ? "" : Api.plain2(o.discount));
        r.addProperty("transactiontype", o.transactiontype);
        r.addProperty("transactiontypetext", o.typeText());
        r.addProperty("transactiondate", Api.date(o.date));
        r.addProperty("shippingaddress", o.customeraddress);
        r.addProperty("paymentamount", o.paymentamount);
        r.addProperty("advancepaymentamount", o.advancepaymentamount);
        r.addProperty("warehouseid", o.warehouseId);
        r.addProperty("havestockmovement", o.havestockmovement);
        r.addProperty("description", o.description);
        r.addProperty("trackingno", o.trackingno);
        r.addProperty("saleschannel", o.saleschannel);
        r.addProperty("shippingchannel", o.shippingchannel);
        r.addProperty("candelete", canDelete(c.user, o));
        r.addProperty("canpayment", canPayment(o));
        r.addProperty("userauthenstatus", c.user.mayAdd(o.transactiontype));
        r.addProperty("transferauth", c.user.transferauth);
        r.addProperty("voidauth", c.user.voidauth);
        r.addProperty("hideauth", false);

        JsonArray lines = new JsonArray();
        for (int i = 0; i < o.lines.size(); i++) {
            Store.Line l = o.lines.get(i);
            Store.Product p = c.m.product(l.productId);
            JsonObject j = new JsonObject();
            j.addProperty("id", l.id);
            j.addProperty("no", i + 1);
            j.addProperty("productid", l.productId);
            j.addProperty("code", l.code);
            j.addProperty("name", l.name);
            j.addProperty("number", l.number);
            j.addProperty("pricepernumber", l.pricepernumber);
            j.addProperty("discounttext", "");
            j.addProperty("totalprice", l.totalprice);
            j.addProperty("productimagepath", p == null ? "" : c.m.imagePath(p));
            j.addProperty("producthavelogo", p != null && p.image != null);
            j.addProperty("bundlessetcode", l.bundleSku);
            j.addProperty("bundlessetname", l.bundleName);
            j.addProperty("bundlessetid", l.bundleId);
            j.addProperty("bundlessetnumber", l.bundleNumber);
            j.addProperty("transactionbundleid", l.transactionbundleid);
            j.addProperty("bundlessetimagepath", l.bundleImagepath);
            String barcode = p == null ? "" : p.barcode;
            j.addProperty("productbarcode", barcode);
            j.addProperty("stocknumber", l.stocknumber);
            j.add("serialnolist", new JsonArray());
            JsonArray bl = new JsonArray();
            if (!barcode.isEmpty()) {
                JsonObject b = new JsonObject();
                b.addProperty("id", p.id);
                b.addProperty("productid", p.id);
                b.addProperty("barcode", barcode);
                bl.add(b);
            }
            j.add("barcodeList", bl);
            lines.add(j);
        }
        r.add("transactionproduct", lines);

        JsonArray pay = new JsonArray();
        for (Store.PaymentChannel pc : c.m.paymentChannels) {
            JsonObject j = new JsonObject();
            j.addProperty("id", pc.id);
            j.addProperty("name", pc.name);
            pay.add(j);
        }
        r.add("paymentchannellist", pay);
        JsonArray docs = new JsonArray();
        for (Store.DocType d : c.m.docTypes(o.transactiontype)) {
            JsonObject j = new JsonObject();
            j.addProperty("id", d.id);
            j.addProperty("name", d.name);
            docs.add(j);
        }
        r.add("billdocumentlist", docs);
        r.add("warehouse", warehouses(c.m));
        return r;
    }

    // --- changes -------------------------------------------------------------------------------

    /** Completes the order: the remaining quantities move into / out of the warehouse. */
    private static JsonObject updateTransaction(Call c) {
        Store.Order o = c.order("transactionid");
        if (!c.user.transferauth || !c.user.mayAdd(o.transactiontype)) {
            throw Api.error("You may not transfer this order");
        }
        if (c.i("status", -1) != 1) {
            throw Api.error("Unsupported status");
        }
        if (o.status == 2) {
            throw Api.error("The order is void");
        }
        if (o.status == 1) {
            throw Api.error("The order is already completed");
        }
        // An order that already moved stock stays with its warehouse.
        int wid = o.havestockmovement && o.warehouseId > 0 ? o.warehouseId : c.i("warehouseid", 0);
        Store.Warehouse w = c.m.warehouse(wid);
        if (w == null) {
            throw Api.error("Please choose a warehouse");
        }
        o.warehouseId = w.id;
        moveRemaining(c.m, o, w);
        o.status = 1;
        return Api.ok();
    }

    private static JsonObject deleteTransaction(Call c) {
        Store.Order o = c.order("transactionid");
        if (!canDelete(c.user, o)) {
            throw Api.error("This order cannot be deleted");
        }
        c.m.orders.remove(o);
        c.m.shareLinks.removeIf(s -> s.orderId == o.id);
        return Api.ok();
    }

    /** Voids the order and puts back what it moved; payments stay recorded. */
    private static JsonObject voidTransaction(Call c) {
        Store.Order o = c.order("transactionid");
        if (!c.user.voidauth || !c.user.mayAdd(o.transactiontype)) {
            throw Api.error("You may not void this order");
        }
        if (o.status == 2) {
            throw Api.error("The order is already void");
        }
        Store.Warehouse w = c.m.warehouse(o.warehouseId);
        for (Store.Line l : o.lines) {
            Store.Product p = c.m.product(l.productId);
            if (p == null || w == null || l.stocknumber == 0) {
                continue;
            }
            c.m.move(p, w, o.transactiontype == 1 ? -l.stocknumber : l.stocknumber, o);
            l.stocknumber = 0;
        }
        o.status = 2;
        o.updatedAt = Store.now();
        return Api.ok();
    }

    /** A sale by exact number: its id in resDesc, its number in resDesc2. */
    private static JsonObject checkTransactionWithNumber(Call c) {
        int type = c.transactiontype();
        String number = c.p("number").trim();
        for (Store.Order o : c.m.orders) {
            if (o.transactiontype == type && o.number.equalsIgnoreCase(number)) {
                if (o.status == 2) {
                    throw Api.error("Order " + o.number + " is void");
                }
                JsonObject r = Api.answer(Api.OK, String.valueOf(o.id));
                r.addProperty("resDesc2", o.number);
                return r;
            }
        }
        throw Api.error("Order " + number + " was not found");
    }
}
