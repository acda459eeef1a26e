// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// products, their history and charts, bundles and warehouses, computed from the store.
package com.torsavik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ProductApi {

    private ProductApi() {
    }

    static void register(Map<String, Api.Handler> api) {
        api.put("GETPRODUCTLIST", ProductApi::productList);
        api.put("GETPRODUCTLISTBYCONTACT", ProductApi::productList);
        api.put("GETPRODUCTLISTWITHBARCODE", ProductApi::productListWithBarcode);
        api.put("GETPRODUCTLISTWITHWAREHOUSEID", ProductApi::productListWithWarehouse);
        api.put("GETSUGGESTEDPRODUCTCODE", ProductApi::suggestedProductCode);
        api.put("INSERTPRODUCT", ProductApi::insertProduct);
        api.put("UPDATEPRODUCTIMAGE", ProductApi::updateProductImage);
        api.put("GETPRODUCTREPORT", ProductApi::productReport);
        api.put("GETPRODUCTTRANSACTIONLIST", ProductApi::productTransactionList);
        api.put("GETPRODUCTSTOCKGRAPH", ProductApi::productStockGraph);
        api.put("GETPRODUCTSALESGRAPH", ProductApi::productSalesGraph);
        api.put("GETBUNDLELIST", ProductApi::bundleList);
        api.put("GETWAREHOUSELIST", ProductApi::warehouseList);
    }

    /** Active products matching the search on code, name and barcode, by name then id. */
    private static List<Store.Product> catalogue(Store.Merchant m, String search) {
        List<Store.Product> l = new ArrayList<>();
        for (Store.Product p : m.products) {
            if (p.active && (Api.contains(p.code, search) || Api.contains(p.name, search)
                    || Api.contains(p.barcode, search))) {
                l.add(p);
            }
        }
        l.sort(Comparator.comparing((Store.Product p) -> p.name.toLowerCase()).thenComparingInt(p -> p.id));
        return l;
    }

    static JsonObject item(Store.Merchant m, Store.Product p, int no, double stock, double available) {
        JsonObject o = new JsonObject();
        o.addProperty("no", no);
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("code", p.code);
        o.addProperty("stock", stock);
        o.addProperty("availablestock", available);
        o.addProperty("purchaseprice", p.purchaseprice);
        o.addProperty("sellprice", p.sellprice);
        o.addProperty("havelogo", p.image != null);
        o.addProperty("isfav", p.isfav);
        o.addProperty("unittext", p.unittext);
        o.addProperty("imagepath", m.imagePath(p));
        o.addProperty("producttype", p.producttype);
        return o;
    }

    /** GETPRODUCTLIST and GETPRODUCTLISTBYCONTACT: the catalogue, stock summed over warehouses. */
    private static JsonObject productList(Call c) {
        Api.Page<Store.Product> pg = Api.page(catalogue(c.m, c.search()), c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            Store.Product p = pg.items.get(i);
            arr.add(item(c.m, p, pg.no(i), p.totalStock(), c.m.available(p)));
        }
        JsonObject o = Api.ok();
        o.add("product", arr);
        pg.keys(o);
        return o;
    }

    /** Products whose barcode or code equals the scanned text. */
    private static JsonObject productListWithBarcode(Call c) {
        String text = c.p("barcodesearchtext").trim();
        JsonArray arr = new JsonArray();
        for (Store.Product p : c.m.products) {
            if (p.active && !text.isEmpty() && (p.barcode.equals(text) || p.code.equalsIgnoreCase(text))) {
                arr.add(item(c.m, p, arr.size() + 1, p.totalStock(), c.m.available(p)));
            }
        }
        JsonObject o = Api.ok();
        o.add("product", arr);
        o.addProperty("PageNo", 1);
        o.addProperty("TotalPage", 1);
        o.addProperty("Count", arr.size());
        return o;
    }

    /** Products with stock booked in the warehouse, with that warehouse's quantity. */
    private static JsonObject productListWithWarehouse(Call c) {
        Store.Warehouse w = c.m.warehouse(c.i("warehouseid", 0));
        if (w == null) {
            throw Api.error("Warehouse not found");
        }
        List<Store.Product> l = new ArrayList<>();
        for (Store.Product p : catalogue(c.m, c.search())) {
            if (p.stock.containsKey(w.id)) {
                l.add(p);
            }
        }
        Api.Page<Store.Product> pg = Api.page(l, c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            Store.Product p = pg.items.get(i);
            double q = p.stock.get(w.id);
            arr.add(item(c.m, p, pg.no(i), q, q));
        }
        JsonObject o = Api.ok();
        o.add("product", arr);
        pg.keys(o);
        return o;
    }

    private static JsonObject suggestedProductCode(Call c) {
        JsonObject o = Api.ok();
        o.addProperty("suggestednumber", c.m.nextProductCode());
        return o;
    }

    private static JsonObject insertProduct(Call c) {
        if (!c.user.addproduct) {
            throw Api.error("You may not add products");
        }
        String name = c.p("name").trim();
        if (name.isEmpty()) {
            throw Api.error("Please enter the product name");
        }
        Double purchase = Api.number(c.p("purchaseprice"));
        Double sell = Api.number(c.p("sellprice"));
        if (purchase == null || sell == null || purchase < 0 || sell < 0) {
            throw Api.error("Please enter valid prices");
        }
        String code = c.p("code").trim();
        if (code.isEmpty()) {
            code = c.m.nextProductCode();
        }
        if (c.m.productByCode(code) != null) {
            throw Api.error("Product code " + code + " is already used");
        }
        String barcode = c.p("barcode").trim();
        if (!barcode.isEmpty()) {
            for (Store.Product p : c.m.products) {
                if (p.barcode.equals(barcode)) {
                    throw Api.error("Barcode " + barcode + " is already used by " + p.code);
                }
            }
        }
        Store.Product p = new Store.Product(c.store.nextId("product"));
        p.code = code;
        p.name = name;
        p.barcode = barcode;
        p.purchaseprice = Api.r2(purchase);
        p.sellprice = Api.r2(sell);
        if (c.req.file != null && c.req.file.length > 0) {
            p.image = c.req.file;
            p.imageVersion = 1;
        }
        c.m.products.add(p);
        JsonObject o = Api.ok();
        o.addProperty("resDesc2", "Saved " + p.code);
        return o;
    }

    private static JsonObject updateProductImage(Call c) {
        if (!c.user.addproduct) {
            throw Api.error("You may not change products");
        }
        Store.Product p = c.product("id");
        if (c.req.file == null || c.req.file.length == 0) {
            throw Api.error("No image was sent");
        }
        p.image = c.req.file;
        p.imageVersion++;
        return Api.ok();
    }

    // --- product history ---------------------------------------------------------------------

    /** One row per order line of the product, newest order first. */
    private static List<JsonObject> history(Store.Merchant m, Store.Product p) {
        List<Store.Order> orders = new ArrayList<>(m.orders);
        orders.sort(Comparator.comparingLong((Store.Order o) -> o.date).thenComparingInt(o -> o.id).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Order o : orders) {
            for (Store.Line l : o.lines) {
                if (l.productId != p.id) {
                    continue;
                }
                JsonObject r = new JsonObject();
                r.addProperty("transactiontypename", o.typeText());
                r.addProperty("productid", p.id);
                r.addProperty("productname", p.name);
                r.addProperty("status", o.status);
                r.addProperty("statustext", o.statusText());
                r.addProperty("number", o.number);
                boolean sale = o.transactiontype == 2;
                r.addProperty("fromwarehouseid", sale ? o.warehouseId : 0);
                r.addProperty("fromwarehouse", sale ? m.warehouseName(o.warehouseId) : "");
                r.addProperty("towarehouseid", sale ? 0 : o.warehouseId);
                r.addProperty("towarehouse", sale ? "" : m.warehouseName(o.warehouseId));
                r.addProperty("reftype", o.transactiontype);
                r.addProperty("refid", o.id);
                r.addProperty("stock", sale ? -l.number : l.number);
                r.addProperty("actiondate", Api.date(o.date));
                r.addProperty("UpdatedDate", Api.date(o.updatedAt));
                r.addProperty("havestockmovement", o.havestockmovement);
                rows.add(r);
            }
        }
        return rows;
    }

    private static JsonObject historyPage(Store.Merchant m, Store.Product p, int page, int pagesize) {
        int size = pagesize > 0 ? pagesize : 5;
        Api.Page<JsonObject> pg = Api.page(history(m, p), page, size);
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            JsonObject r = pg.items.get(i);
            r.addProperty("no", String.valueOf(pg.no(i)));
            arr.add(r);
        }
        JsonObject o = Api.ok();
        o.add("list", arr);
        pg.keys(o);
        o.addProperty("PageSize", size);
        return o;
    }

    /** Quantity sold on sales that are not void, all time. */
    private static double salesVolume(Store.Merchant m, Store.Product p) {
        double q = 0;
        for (Store.Order o : m.orders) {
            if (o.transactiontype == 2 && o.status != 2) {
                for (Store.Line l : o.lines) {
                    if (l.productId == p.id) {
                        q += l.number;
                    }
                }
            }
        }
        return Api.r2(q);
    }

    private static JsonObject productReport(Call c) {
        Store.Product p = c.product("productid");
        JsonObject o = Api.ok();
        o.addProperty("id", p.id);
        o.addProperty("code", p.code);
        o.addProperty("description", p.description);
        o.addProperty("name", p.name);
        o.addProperty("unittext", p.unittext);
        o.addProperty("sellprice", p.sellprice);
        o.addProperty("purchaseprice", p.purchaseprice);
        o.addProperty("stock", p.totalStock());
        o.addProperty("availablestock", c.m.available(p));
        o.addProperty("salesvolumn", salesVolume(c.m, p));
        o.addProperty("havelogo", p.image != null);
        o.addProperty("imagepath", c.m.imagePath(p));
        o.addProperty("producttype", p.producttype);
        o.add("productTransactionList", historyPage(c.m, p, 1, 5));
        return o;
    }

    private static JsonObject productTransactionList(Call c) {
        Store.Product p = c.product("productid");
        return historyPage(c.m, p, c.i("page", 1), c.i("pagesize", 5));
    }

    /** On-hand quantity of the product per warehouse. */
    private static JsonObject productStockGraph(Call c) {
        Store.Product p = c.product("productid");
        JsonArray arr = new JsonArray();
        for (Store.Warehouse w : c.m.warehouses) {
            JsonObject s = new JsonObject();
            s.addProperty("id", w.id);
            s.addProperty("name", w.name);
            s.addProperty("value", p.stock.getOrDefault(w.id, 0.0));
            arr.add(s);
        }
        JsonObject o = Api.ok();
        o.addProperty("name", "Stock by warehouse");
        o.add("list", arr);
        return o;
    }

    /** Six monthly buckets; type 0 = sales amount of the product, 1 = its profit. */
    private static JsonObject productSalesGraph(Call c) {
        Store.Product p = c.product("productid");
        boolean profit = c.i("type", 0) == 1;
        String series = profit ? "Profit" : "Sales";
        JsonArray arr = new JsonArray();
        for (YearMonth month : ReportApi.months(c.i("graphcount", 0))) {
            double v = 0;
            for (Store.Order o : c.m.orders) {
                if (o.transactiontype != 2 || o.status == 2 || !ReportApi.month(o.date).equals(month)) {
                    continue;
                }
                for (Store.Line l : o.lines) {
                    if (l.productId == p.id) {
                        v += profit ? l.totalprice - l.number * p.purchaseprice : l.totalprice;
                    }
                }
            }
            arr.add(ReportApi.bucket(month, new String[]{series}, new double[]{Api.r2(v)}));
        }
        JsonObject o = Api.ok();
        o.addProperty("name", series);
        o.add("list", arr);
        return o;
    }

    // --- bundles and warehouses ---------------------------------------------------------------

    /** How many whole bundles the components allow. */
    private static double bundleStock(Store.Merchant m, Store.Bundle b, boolean available) {
        double min = Double.MAX_VALUE;
        for (Store.BundleItem it : b.items) {
            if (it.quantity <= 0) {
                continue;
            }
            double s = available ? m.available(it.product) : it.product.totalStock();
            min = Math.min(min, Math.floor(s / it.quantity));
        }
        return min == Double.MAX_VALUE ? 0 : Math.max(0, min);
    }

    private static JsonObject bundleList(Call c) {
        boolean activeOnly = c.i("activatestatus", 0) == 1;
        String search = c.search();
        List<Store.Bundle> l = new ArrayList<>();
        for (Store.Bundle b : c.m.bundles) {
            if ((!activeOnly || b.active) && (Api.contains(b.sku, search) || Api.contains(b.name, search))) {
                l.add(b);
            }
        }
        l.sort(Comparator.comparing((Store.Bundle b) -> b.name.toLowerCase()).thenComparingInt(b -> b.id));
        Api.Page<Store.Bundle> pg = Api.page(l, c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (Store.Bundle b : pg.items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("name", b.name);
            o.addProperty("sku", b.sku);
            o.addProperty("stock", bundleStock(c.m, b, false));
            o.addProperty("availablestock", bundleStock(c.m, b, true));
            o.addProperty("sellprice", b.sellprice);
            o.addProperty("imagepath", "");
            arr.add(o);
        }
        JsonObject o = Api.ok();
        o.add("list", arr);
        o.addProperty("count", pg.count);
        return o;
    }

    /** Value of the stock in a warehouse: quantity times purchase price over stock items. */
    static double stockValue(Store.Merchant m, Store.Warehouse w) {
        double v = 0;
        for (Store.Product p : m.products) {
            if (p.producttype == 0) {
                v += p.stock.getOrDefault(w.id, 0.0) * p.purchaseprice;
            }
        }
        return Api.r2(v);
    }

    private static JsonObject warehouseList(Call c) {
        String search = c.search();
        List<Store.Warehouse> l = new ArrayList<>();
        for (Store.Warehouse w : c.m.warehouses) {
            if (Api.contains(w.code, search) || Api.contains(w.name, search)) {
                l.add(w);
            }
        }
        l.sort(Comparator.comparing((Store.Warehouse w) -> w.code));
        Api.Page<Store.Warehouse> pg = Api.page(l, c.i("page", 1), c.i("pagesize", 0));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            Store.Warehouse w = pg.items.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("no", pg.no(i));
            o.addProperty("id", w.id);
            o.addProperty("code", w.code);
            o.addProperty("name", w.name);
            o.addProperty("stockvalue", stockValue(c.m, w));
            arr.add(o);
        }
        JsonObject o = Api.ok();
        o.add("warehouse", arr);
        pg.keys(o);
        return o;
    }
}
