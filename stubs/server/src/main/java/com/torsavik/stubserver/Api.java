// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// response codes, envelopes, paging and number helpers shared by the handler files.
package com.torsavik.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class Api {

    static final String OK = "200";
    static final String ERROR = "100";
    static final String PACKAGE = "600";
    static final String EXPIRED = "700";
    static final String OTHERPACKAGE = "800";
    static final String DUPLICATE = "900";

    static final int DEFAULT_PAGESIZE = 20;

    private Api() {
    }

    /** One API method or report path: computes its answer from the store. */
    interface Handler {
        JsonObject handle(Call c);
    }

    /** Ends a call with a non-200 answer (resCode, resDesc). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static Fail error(String message) {
        return new Fail(ERROR, message);
    }

    /** Both envelopes at once: top-level resCode/resDesc/resDesc2 and "res":{resCode,resDesc}. */
    static JsonObject answer(String code, String desc) {
        JsonObject res = new JsonObject();
        res.addProperty("resCode", code);
        res.addProperty("resDesc", desc);
        JsonObject o = new JsonObject();
        o.add("res", res);
        o.addProperty("resCode", code);
        o.addProperty("resDesc", desc);
        o.addProperty("resDesc2", "");
        return o;
    }

    static JsonObject ok() {
        return answer(OK, "");
    }

    /** Dates as the app's parsers expect them. */
    static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    /** Round half-up to 2 decimals, as the app does. */
    static double r2(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return 0;
        }
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A plain number text with 2 decimals ("100.00"), no grouping. */
    static String plain2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(double v) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    static String qty(double v) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    /** Number text from the app: commas stripped; empty or invalid gives null. */
    static Double number(String text) {
        if (text == null) {
            return null;
        }
        String t = text.replace(",", "").trim();
        if (t.isEmpty()) {
            return null;
        }
        try {
            double d = Double.parseDouble(t);
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Case-insensitive substring; an empty needle matches everything. */
    static boolean contains(String hay, String needle) {
        if (needle == null || needle.isEmpty()) {
            return true;
        }
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** One page of a result: PageNo = min(requested, TotalPage); past the end gives no rows. */
    static final class Page<T> {
        final List<T> items;
        final int pageNo;
        final int totalPage;
        final int count;
        final int offset;

        Page(List<T> items, int pageNo, int totalPage, int count, int offset) {
            this.items = items;
            this.pageNo = pageNo;
            this.totalPage = totalPage;
            this.count = count;
            this.offset = offset;
        }

        /** 1-based position of the i-th row of this page in the whole result. */
        int no(int i) {
            return offset + i + 1;
        }

        void keys(JsonObject o) {
            o.addProperty("PageNo", pageNo);
            o.addProperty("TotalPage", totalPage);
            o.addProperty("Count", count);
        }
    }

    static <T> Page<T> page(List<T> all, int page, int pagesize) {
        int size = pagesize > 0 ? pagesize : DEFAULT_PAGESIZE;
        int requested = Math.max(1, page);
        int count = all.size();
        int total = Math.max(1, (count + size - 1) / size);
        int offset = (requested - 1) * size;
        if (requested > total || offset >= count) {
            return new Page<>(Collections.emptyList(), Math.min(requested, total), total, count, offset);
        }
        return new Page<>(all.subList(offset, Math.min(count, offset + size)), requested, total, count, offset);
    }
}
