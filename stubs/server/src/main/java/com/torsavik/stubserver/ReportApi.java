// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// the stock movement list and the dashboard figures and charts, computed from the store.
package com.torsavik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class ReportApi {

    private ReportApi() {
    }

    static void register(Map<String, Api.Handler> api, Map<String, Api.Handler> v3) {
        api.put("GETMOVEMENTLIST", ReportApi::movementList);
        v3.put("/Report/GetDashboardSummary", ReportApi::summary);
        v3.put("/Report/GetDashboardTopSales", ReportApi::topSales);
        v3.put("/Report/GetDashboardTopCategory", ReportApi::topCategory);
        v3.put("/Report/GetDashboardStockGraph", ReportApi::stockGraph);
        v3.put("/Report/GetDashboardCategoryGraph", ReportApi::categoryGraph);
        v3.put("/Report/GetDashboardSalesGraph", ReportApi::salesGraph);
    }

    // --- time windows and buckets --------------------------------------------------------------

    /** Start of the movementtype window: 1 today, 2 seven days, 3 one month, 4 three months. */
    static long windowStart(int movementtype) {
        ZonedDateTime now = ZonedDateTime.now();
        switch (movementtype) {
            case 2:
                return now.minusDays(7).toInstant().toEpochMilli();
            case 3:
                return now.minusMonths(1).toInstant().toEpochMilli();
            case 4:
                return now.minusMonths(3).toInstant().toEpochMilli();
            default:
                return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }

    static String windowName(int movementtype) {
        switch (movementtype) {
            case 2:
                return "last 7 days";
            case 3:
                return "last month";
            case 4:
                return "last 3 months";
            default:
                return "today";
        }
    }

    /** Six months, oldest first, ending graphcount windows of six months before this month. */
    static List<YearMonth> months(int graphcount) {
        YearMonth last = YearMonth.now().minusMonths(6L * Math.max(0, graphcount));
        List<YearMonth> l = new ArrayList<>();
        for (int k = 5; k >= 0; k--) {
            l.add(last.minusMonths(k));
        }
        return l;
    }

    static YearMonth month(long millis) {
        return YearMonth.from(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** One chart bucket: a label and one value per series, the same series in every bucket. */
    static JsonObject bucket(YearMonth month, String[] series, double[] values) {
        JsonArray vl = new JsonArray();
        for (int i = 0; i < series.length; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("detailid", i + 1);
            v.addProperty("name", series[i]);
            v.addProperty("value", values[i]);
            vl.add(v);
        }
        JsonObject b = new JsonObject();
        b.addProperty("name", month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)));
        b.add("valuelist", vl);
        return b;
    }

    // --- movements -------------------------------------------------------------------------------

    /**
     * One row per product that moved in the window: net change, current on-hand total and the
     * time of its latest movement, newest first.
     */
    private static JsonObject movementList(Call c) {
        int type = c.i("movementtype", 1);
        long from = windowStart(type);
        Map<Integer, double[]> byProduct = new LinkedHashMap<>();
        Map<Integer, Long> latest = new LinkedHashMap<>();
        for (Store.Movement mv : c.m.movements) {
            if (mv.time < from) {
                continue;
            }
            byProduct.computeIfAbsent(mv.productId, k -> new double[1])[0] += mv.change;
            latest.merge(mv.productId, mv.time, Math::max);
        }
        List<Integer> ids = new ArrayList<>(byProduct.keySet());
        ids.sort(Comparator.comparingLong((Integer id) -> latest.get(id)).thenComparingInt(id -> id).reversed());
        Api.Page<Integer> pg = Api.page(ids, c.i("page", 1), c.i("pagesize", 6));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < pg.items.size(); i++) {
            Store.Product p = c.m.product(pg.items.get(i));
            if (p == null) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("no", String.valueOf(pg.no(i)));
            r.addProperty("productid", p.id);
            r.addProperty("productname", p.name);
            r.addProperty("change", Api.r2(byProduct.get(p.id)[0]));
            r.addProperty("remaining", p.totalStock());
            r.addProperty("actiondate", Api.date(latest.get(p.id)));
            r.addProperty("producttype", p.producttype);
            arr.add(r);
        }
        JsonObject o = Api.ok();
        o.add("list", arr);
        o.addProperty("PageNo", pg.pageNo);
        o.addProperty("TotalPage", pg.totalPage);
        o.addProperty("name", "Product movement " + windowName(type));
        return o;
    }

    // --- dashboard -----------------------------------------------------------------------------

    private static boolean sale(Store.Order o) {
        return o.transactiontype == 2 && o.status != 2;
    }

    private static void tile(JsonObject o, int n, String name, String value, int id) {
        o.addProperty("name" + n, name);
        o.addProperty("name" + n + "value", value);
        o.addProperty("name" + n + "id", id);
    }

    /** Four figures for the window: sales, purchases, number of sales, products out of stock. */
    private static JsonObject summary(Call c) {
        long from = windowStart(c.i("movementtype", 1));
        double sales = 0;
        double purchases = 0;
        int count = 0;
        for (Store.Order o : c.m.orders) {
            if (o.status == 2 || o.date < from) {
                continue;
            }
            if (o.transactiontype == 2) {
                sales += o.amount;
                count++;
            } else {
                purchases += o.amount;
            }
        }
        int out = 0;
        for (Store.Product p : c.m.products) {
            if (p.active && p.producttype == 0 && p.totalStock() <= 0) {
                out++;
            }
        }
        JsonObject r = Api.ok();
        tile(r, 1, "Sales", Api.money(sales), 1);
        tile(r, 2, "Purchases", Api.money(purchases), 2);
        tile(r, 3, "Sales orders", String.valueOf(count), 3);
        tile(r, 4, "Out of stock", String.valueOf(out), 4);
        return r;
    }

    /** Quantity sold this month per product id (sales that are not void). */
    private static Map<Integer, Double> soldThisMonth(Store.Merchant m) {
        YearMonth now = YearMonth.now();
        Map<Integer, Double> q = new LinkedHashMap<>();
        for (Store.Order o : m.orders) {
            if (sale(o) && month(o.date).equals(now)) {
                for (Store.Line l : o.lines) {
                    q.merge(l.productId, l.number, Double::sum);
                }
            }
        }
        return q;
    }

    /** The three best-selling products of this month by quantity. */
    private static JsonObject topSales(Call c) {
        Map<Integer, Double> q = soldThisMonth(c.m);
        List<Store.Product> l = new ArrayList<>();
        for (int id : q.keySet()) {
            Store.Product p = c.m.product(id);
            if (p != null) {
                l.add(p);
            }
        }
        l.sort(Comparator.comparingDouble((Store.Product p) -> -q.get(p.id)).thenComparing(p -> p.name));
        JsonObject r = Api.ok();
        for (int n = 1; n <= 3; n++) {
            if (n <= l.size()) {
                Store.Product p = l.get(n - 1);
                tile(r, n, p.name, Api.qty(q.get(p.id)), p.id);
            } else {
                tile(r, n, "-", "", 0);
            }
        }
        return r;
    }

    /** The best-selling category of this month by quantity. */
    private static JsonObject topCategory(Call c) {
        Map<String, Double> byCat = new LinkedHashMap<>();
        for (Map.Entry<Integer, Double> e : soldThisMonth(c.m).entrySet()) {
            Store.Product p = c.m.product(e.getKey());
            if (p != null) {
                byCat.merge(p.categoryName(), e.getValue(), Double::sum);
            }
        }
        String best = null;
        for (Map.Entry<String, Double> e : byCat.entrySet()) {
            if (best == null || e.getValue() > byCat.get(best)) {
                best = e.getKey();
            }
        }
        JsonObject r = Api.ok();
        if (best == null) {
            tile(r, 4, "-", "", 0);
        } else {
            tile(r, 4, best, Api.qty(byCat.get(best)), 1);
        }
        return r;
    }

    /** Stock value per warehouse. */
    private static JsonObject stockGraph(Call c) {
        JsonArray arr = new JsonArray();
        for (Store.Warehouse w : c.m.warehouses) {
            JsonObject s = new JsonObject();
            s.addProperty("id", w.id);
            s.addProperty("name", w.name);
            s.addProperty("value", ProductApi.stockValue(c.m, w));
            arr.add(s);
        }
        JsonObject r = Api.ok();
        r.addProperty("name", "Stock value by warehouse");
        r.add("list", arr);
        return r;
    }

    private static List<String> categories(Store.Merchant m) {
        TreeSet<String> s = new TreeSet<>();
        for (Store.Product p : m.products) {
            s.add(p.categoryName());
        }
        if (s.isEmpty()) {
            s.add(new Store.Product(0).categoryName());
        }
        return new ArrayList<>(s);
    }

    /** Stock value per product category. */
    private static JsonObject categoryGraph(Call c) {
        List<String> cats = categories(c.m);
        double[] v = new double[cats.size()];
        for (Store.Product p : c.m.products) {
            if (p.producttype == 0) {
                v[cats.indexOf(p.categoryName())] += p.totalStock() * p.purchaseprice;
            }
        }
        JsonArray arr = new JsonArray();
        for (int i = 0; i < cats.size(); i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", i + 1);
            s.addProperty("name", cats.get(i));
            s.addProperty("value", Api.r2(v[i]));
            arr.add(s);
        }
        JsonObject r = Api.ok();
        r.addProperty("name", "Stock value by category");
        r.add("list", arr);
        return r;
    }

    /** Six monthly buckets: type 0 profit, 1 total sales, 2 sales per category. */
    private static JsonObject salesGraph(Call c) {
        int type = c.i("type", 1);
        List<String> cats = categories(c.m);
        String[] series = type == 2 ? cats.toArray(new String[0])
                : new String[]{type == 0 ? "Profit" : "Sales"};
        JsonArray arr = new JsonArray();
        for (YearMonth month : months(c.i("graphcount", 0))) {
            double[] v = new double[series.length];
            for (Store.Order o : c.m.orders) {
                if (!sale(o) || !month(o.date).equals(month)) {
                    continue;
                }
                if (type == 1) {
                    v[0] += o.amount;
                    continue;
                }
                for (Store.Line l : o.lines) {
                    Store.Product p = c.m.product(l.productId);
                    if (type == 0) {
                        v[0] += l.totalprice - l.number * (p == null ? 0 : p.purchaseprice);
                    } else if (p != null) {
                        v[cats.indexOf(p.categoryName())] += l.totalprice;
                    }
                }
            }
            for (int i = 0; i < v.length; i++) {
                v[i] = Api.r2(v[i]);
            }
            arr.add(bucket(month, series, v));
        }
        JsonObject r = Api.ok();
        r.addProperty("name", type == 0 ? "Sale profit" : type == 2 ? "Sales by category" : "Total sales");
        r.add("list", arr);
        return r;
    }
}
