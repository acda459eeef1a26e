// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// payments, slip verification and share links (document and payment links).
package com.torsavik.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.imageio.ImageIO;

final class PaymentApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PaymentApi() {
    }

    static void register(Map<String, Api.Handler> api, Map<String, Api.Handler> v3) {
        api.put("INSERTPAYMENT", PaymentApi::insertPayment);
        api.put("VERIFYSLIP", PaymentApi::verifySlip);
        api.put("GETSHARELINK", PaymentApi::documentShareLink);
        v3.put("/Order/GetShareLink", PaymentApi::paymentShareLink);
    }

    /**
     * Records a payment by channel name. Before the order moved stock the payment counts as an
     * advance payment too. With verifyslipid the slip must be this order's, unused, and cover
     * the amount.
     */
    private static JsonObject insertPayment(Call c) {
        Store.Order o = c.order("transactionid");
        if (!c.user.mayAdd(o.transactiontype)) {
            throw Api.error("You may not add payments to this order");
        }
        if (o.status == 2) {
            throw Api.error("The order is void");
        }
        if (!OrderApi.canPayment(o)) {
            throw Api.error("The order is already paid");
        }
        Store.PaymentChannel ch = c.m.paymentChannel(c.p("paymentname"));
        if (ch == null) {
            throw Api.error("Unknown payment channel");
        }
        double amount;
        if (c.req.has("paymentamount")) {
            Double d = Api.number(c.p("paymentamount"));
            if (d == null) {
                throw Api.error("Please enter a valid amount");
            }
            amount = Api.r2(d);
        } else {
            amount = o.outstanding();
        }
        if (amount <= 0) {
            throw Api.error("The amount must be more than 0");
        }
        if (amount > o.outstanding() + 0.001) {
            throw Api.error("The amount is more than the outstanding " + Api.money(o.outstanding()));
        }
        int slipId = c.i("verifyslipid", 0);
        Store.Slip slip = null;
        if (slipId != 0) {
            for (Store.Slip s : c.m.slips) {
                if (s.id == slipId) {
                    slip = s;
                }
            }
            if (slip == null || slip.orderId != o.id) {
                throw Api.error("The slip does not belong to this order");
            }
            if (slip.used) {
                throw Api.error("The slip has already been used");
            }
            if (amount > slip.amount + 0.001) {
                throw Api.error("The amount is more than the slip's " + Api.money(slip.amount));
            }
            slip.used = true;
        }
        boolean advance = !o.havestockmovement;
        o.payments.add(new Store.Payment(c.store.nextId("payment"), ch.id, ch.name, amount, Store.now(),
                slip == null ? 0 : slip.id, advance));
        o.paymentamount = Api.r2(o.paymentamount + amount);
        if (advance) {
            o.advancepaymentamount = Api.r2(o.advancepaymentamount + amount);
        }
        o.updatedAt = Store.now();
        return Api.ok();
    }

    /**
     * Checks an uploaded slip for a sale with an outstanding balance: it must be a readable
     * image not seen on an earlier slip. The slip is recorded for the outstanding amount and the
     * merchant's transfer channel.
     */
    private static JsonObject verifySlip(Call c) {
        Store.Order o = c.order("transactionid");
        if (o.transactiontype != 2) {
            throw Api.error("Slips can only be verified for sales");
        }
        if (o.status == 2) {
            throw Api.error("The order is void");
        }
        if (o.outstanding() <= 0) {
            throw Api.error("Nothing is outstanding on this order");
        }
        byte[] file = c.req.file;
        if (file == null || file.length == 0) {
            throw Api.error("No slip image was sent");
        }
        try {
            if (ImageIO.read(new ByteArrayInputStream(file)) == null) {
                throw Api.error("The slip is not a readable image");
            }
        } catch (IOException e) {
            throw Api.error("The slip is not a readable image");
        }
        String hash;
        try {
            hash = Store.hex(MessageDigest.getInstance("SHA-256").digest(file));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        for (Store.Slip s : c.m.slips) {
            if (s.sha256.equals(hash)) {
                throw Api.error("This slip has already been used");
            }
        }
        Store.PaymentChannel ch = c.m.paymentChannel(c.m.slipChannelId);
        String filename = c.p("filename").isEmpty() ? c.req.fileName : c.p("filename");
        Store.Slip slip = new Store.Slip(c.store.nextId("slip"), o.id, filename, hash, file, Store.now(),
                o.outstanding(), ch.id);
        c.m.slips.add(slip);

        JsonObject detail = new JsonObject();
        detail.addProperty("id", slip.id);
        detail.addProperty("amount", slip.amount);
        detail.addProperty("recievedDate", Api.date(slip.receivedAt));
        detail.addProperty("merchantPaymentBankName", ch.bankName);
        detail.addProperty("merchantPaymentName", ch.name);
        detail.addProperty("merchantPaymentChannelId", ch.id);
        JsonObject r = Api.ok();
        r.add("detail", detail);
        return r;
    }

    private static Store.ShareLink link(Call c, Store.Order o, String kind, String docName) {
        for (Store.ShareLink s : c.m.shareLinks) {
            if (s.orderId == o.id && s.kind.equals(kind) && s.docName.equals(docName)) {
                return s;
            }
        }
        byte[] b = new byte[9];
        RANDOM.nextBytes(b);
        Store.ShareLink s = new Store.ShareLink(Store.hex(b), o.id, kind, docName);
        c.m.shareLinks.add(s);
        return s;
    }

    /** GETSHARELINK: a link to the named document of the order, in resDesc. */
    private static JsonObject documentShareLink(Call c) {
        Store.Order o = c.order("transactionid");
        String header = c.p("headertext").trim();
        Store.DocType doc = null;
        for (Store.DocType d : c.m.docTypes(o.transactiontype)) {
            if (d.name.equalsIgnoreCase(header)) {
                doc = d;
            }
        }
        if (doc == null) {
            throw Api.error("Unknown document " + header);
        }
        Store.ShareLink s = link(c, o, "document", doc.name);
        return Api.answer(Api.OK, c.store.base + "/share/" + s.token);
    }

    /** GET /Order/GetShareLink?id=&link=1: the order's payment link in linkUrl. */
    private static JsonObject paymentShareLink(Call c) {
        Store.Order o = c.order("id");
        if (c.i("link", 0) != 1) {
            throw Api.error("Unknown link type");
        }
        Store.ShareLink s = link(c, o, "payment", "");
        JsonObject r = Api.ok();
        r.addProperty("linkUrl", c.store.base + "/pay/" + s.token);
        return r;
    }
}
