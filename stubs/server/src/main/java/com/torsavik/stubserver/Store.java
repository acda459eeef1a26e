// Stand-in for the app's backend (api.aspx and the /v3 report GET paths), not the real service:
// the in-memory state (accounts, merchants and everything a merchant owns) and the rules that
// derive values from it (stock, reservations, numbers, payment state, stock movements).
package com.torsavik.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    /** The salt the app passes to Utils.sha256 for passwords (DECISIONS.md). */
    static final String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";

    final List<Account> accounts = new ArrayList<>();
    final List<Merchant> merchants = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();
    /** The server's base URL, for image and page links. */
    String base = "";

    int nextId(String kind) {
        int id = ids.getOrDefault(kind, 0) + 1;
        ids.put(kind, id);
        return id;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String sha256(String text, String salt) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((text + salt).getBytes(StandardCharsets.UTF_8));
            return hex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A new account with its merchant and the reference data a new merchant has. */
    Account createAccount(String email, String password) {
        Merchant m = new Merchant(this, nextId("merchant"));
        String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        m.name = local + " shop";
        m.warehouses.add(new Warehouse(nextId("warehouse"), "WH01", "Main warehouse"));
        m.paymentChannels.add(new PaymentChannel(nextId("paymentchannel"), "Cash", ""));
        m.paymentChannels.add(new PaymentChannel(nextId("paymentchannel"), "Bank transfer", "Bank"));
        m.slipChannelId = m.paymentChannels.get(1).id;
        m.vatTypes.add(new VatType(nextId("vattype"), "No VAT", 0, 1));
        m.vatTypes.add(new VatType(nextId("vattype"), "VAT 7% included", 7, 1));
        m.vatTypes.add(new VatType(nextId("vattype"), "VAT 7% excluded", 7, 2));
        m.defaultVatTypeId = m.vatTypes.get(1).id;
        m.docTypes.add(new DocType(nextId("doctype"), 2, "Invoice"));
        m.docTypes.add(new DocType(nextId("doctype"), 2, "Receipt"));
        m.docTypes.add(new DocType(nextId("doctype"), 1, "Purchase order"));
        merchants.add(m);

        Account a = new Account(nextId("user"), email.trim(), password, m);
        a.displayname = local;
        accounts.add(a);
        return a;
    }

    Account account(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return a;
            }
        }
        return null;
    }

    Account account(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** An order of any merchant (the web pages carry only the order id). */
    Order order(int id) {
        for (Merchant m : merchants) {
            Order o = m.order(id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------

    static final class Account {
        final int id;
        final String email;
        final String password;
        final Merchant merchant;
        String displayname = "";
        String deviceid = "";
        String devicetype = "";
        // What the user may do; every account the stand-in creates may do everything.
        final boolean addbuy = true;
        final boolean addsell = true;
        final boolean addproduct = true;
        final boolean transferauth = true;
        final boolean voidauth = true;

        Account(int id, String email, String password, Merchant merchant) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.merchant = merchant;
        }

        /** What LOGIN and every later call must send as password. */
        String passwordHash() {
            return sha256(password, PASSWORD_SALT);
        }

        boolean mayAdd(int transactiontype) {
            return transactiontype == 1 ? addbuy : transactiontype == 2 && addsell;
        }
    }

    static final class Merchant {
        final Store store;
        final int id;
        String name = "";
        PackageState packageState = PackageState.UNPAID;
        boolean mobileInstalled;
        int defaultVatTypeId;
        int slipChannelId;
        final List<Warehouse> warehouses = new ArrayList<>();
        final List<PaymentChannel> paymentChannels = new ArrayList<>();
        final List<VatType> vatTypes = new ArrayList<>();
        final List<DocType> docTypes = new ArrayList<>();
        final List<Product> products = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();
        final List<Contact> contacts = new ArrayList<>();
        final List<Channel> salesChannels = new ArrayList<>();
        final List<Channel> shippingChannels = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Movement> movements = new ArrayList<>();
        final List<Slip> slips = new ArrayList<>();
        final List<ShareLink> shareLinks = new ArrayList<>();

        Merchant(Store store, int id) {
            this.store = store;
            this.id = id;
        }

        Warehouse warehouse(int id) {
            for (Warehouse w : warehouses) {
                if (w.id == id) {
                    return w;
                }
            }
            return null;
        }

        String warehouseName(int id) {
            Warehouse w = warehouse(id);
            return w == null ? "" : w.name;
        }

        Product product(int id) {
            for (Product p : products) {
                if (p.id == id) {
                    return p;
                }
            }
            return null;
        }

        Product productByCode(String code) {
            for (Product p : products) {
                if (p.code.equalsIgnoreCase(code)) {
                    return p;
                }
            }
            return null;
        }

        Bundle bundle(int id) {
            for (Bundle b : bundles) {
                if (b.id == id) {
                    return b;
                }
            }
            return null;
        }

        Contact contact(int id) {
            for (Contact c : contacts) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }

        VatType vatType(int id) {
            for (VatType v : vatTypes) {
                if (v.id == id) {
                    return v;
                }
            }
            return null;
        }

        PaymentChannel paymentChannel(String name) {
            for (PaymentChannel p : paymentChannels) {
                if (p.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                    return p;
                }
            }
            return null;
        }

        PaymentChannel paymentChannel(int id) {
            for (PaymentChannel p : paymentChannels) {
                if (p.id == id) {
                    return p;
                }
            }
            return null;
        }

        List<DocType> docTypes(int transactiontype) {
            List<DocType> l = new ArrayList<>();
            for (DocType d : docTypes) {
                if (d.transactiontype == transactiontype) {
                    l.add(d);
                }
            }
            return l;
        }

        Order order(int id) {
            for (Order o : orders) {
                if (o.id == id) {
                    return o;
                }
            }
            return null;
        }

        boolean numberUsed(int transactiontype, String number) {
            for (Order o : orders) {
                if (o.transactiontype == transactiontype && o.number.equalsIgnoreCase(number.trim())) {
                    return true;
                }
            }
            return false;
        }

        /** The first unused document number of the type (SO-0001 for sales, PO-0001 for purchases). */
        String nextOrderNumber(int transactiontype) {
            String prefix = transactiontype == 2 ? "SO-" : "PO-";
            for (int n = 1; ; n++) {
                String number = prefix + String.format(Locale.ROOT, "%04d", n);
                if (!numberUsed(transactiontype, number)) {
                    return number;
                }
            }
        }

        /** The first unused product code (P0001, P0002, ...). */
        String nextProductCode() {
            for (int n = 1; ; n++) {
                String code = "P" + String.format(Locale.ROOT, "%04d", n);
                if (productByCode(code) == null) {
                    return code;
                }
            }
        }

        String nextContactCode() {
            for (int n = 1; ; n++) {
                String code = "C" + String.format(Locale.ROOT, "%04d", n);
                boolean used = false;
                for (Contact c : contacts) {
                    used |= c.code.equalsIgnoreCase(code);
                }
                if (!used) {
                    return code;
                }
            }
        }

        /** Quantity of the product on open sales that has not left a warehouse yet. */
        double reserved(Product p) {
            double r = 0;
            for (Order o : orders) {
                if (o.transactiontype == 2 && o.isOpen()) {
                    for (Line l : o.lines) {
                        if (l.productId == p.id && p.producttype == 0) {
                            r += l.number - l.stocknumber;
                        }
                    }
                }
            }
            return Api.r2(r);
        }

        double available(Product p) {
            return Api.r2(p.totalStock() - reserved(p));
        }

        /** Changes the product's stock in the warehouse and records the movement. */
        void move(Product p, Warehouse w, double change, Order ref) {
            p.stock.put(w.id, Api.r2(p.stock.getOrDefault(w.id, 0.0) + change));
            Movement mv = new Movement(store.nextId("movement"), p.id, w.id, Api.r2(change), p.totalStock(), now());
            if (ref != null) {
                mv.reftype = ref.transactiontype;
                mv.refid = ref.id;
                mv.number = ref.number;
            }
            movements.add(mv);
        }

        /** Finds a channel by name (case-insensitive) or creates it. */
        Channel channel(List<Channel> list, String name) {
            for (Channel c : list) {
                if (c.name.equalsIgnoreCase(name.trim())) {
                    return c;
                }
            }
            Channel c = new Channel(store.nextId(list == salesChannels ? "saleschannel" : "shippingchannel"), name.trim());
            list.add(c);
            return c;
        }

        String imagePath(Product p) {
            return p.image == null ? "" : store.base + "/img/p" + p.id + ".png?v=" + p.imageVersion;
        }

        /** The words for the payment state; the same rule the app's badge follows. */
        static String paymentStatusText(Order o) {
            if (o.status == 2) {
                return "Void";
            }
            if (o.amount > 0 && o.paymentamount >= o.amount) {
                return "Paid";
            }
            if (o.paymentamount > 0 && o.paymentamount < o.amount && o.advancepaymentamount <= 0) {
                return "Partially paid";
            }
            if (o.advancepaymentamount > 0) {
                return "Deposit";
            }
            return "Unpaid";
        }
    }

    static final class Warehouse {
        final int id;
        final String code;
        final String name;

        Warehouse(int id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
    }

    static final class PaymentChannel {
        final int id;
        final String name;
        final String bankName;

        PaymentChannel(int id, String name, String bankName) {
            this.id = id;
            this.name = name;
            this.bankName = bankName;
        }
    }

    static final class VatType {
        final int id;
        final String name;
        final double percent;
        /** 1 = prices include VAT; anything else = VAT is added on top. */
        final int calculatetype;

        VatType(int id, String name, double percent, int calculatetype) {
            this.id = id;
            this.name = name;
            this.percent = percent;
            this.calculatetype = calculatetype;
        }
    }

    static final class DocType {
        final int id;
        final int transactiontype;
        final String name;

        DocType(int id, int transactiontype, String name) {
            this.id = id;
            this.transactiontype = transactiontype;
            this.name = name;
        }
    }

    static final class Product {
        final int id;
        String code = "";
        String name = "";
        String barcode = "";
        String description = "";
        String unittext = "";
        String category = "";
        double purchaseprice;
        double sellprice;
        /** 0 = stock item; other types have no stock. */
        int producttype;
        int isfav;
        boolean active = true;
        byte[] image;
        int imageVersion;
        /** warehouse id -> on-hand quantity; a key exists once stock was booked there. */
        final Map<Integer, Double> stock = new LinkedHashMap<>();

        Product(int id) {
            this.id = id;
        }

        double totalStock() {
            double s = 0;
            for (double q : stock.values()) {
                s += q;
            }
            return Api.r2(s);
        }

        String categoryName() {
            return category.isEmpty() ? "No category" : category;
        }
    }

    static final class Bundle {
        final int id;
        final String sku;
        final String name;
        final double sellprice;
        boolean active = true;
        final List<BundleItem> items = new ArrayList<>();

        Bundle(int id, String sku, String name, double sellprice) {
            this.id = id;
            this.sku = sku;
            this.name = name;
            this.sellprice = sellprice;
        }
    }

    static final class BundleItem {
        final Product product;
        final double quantity;

        BundleItem(Product product, double quantity) {
            this.product = product;
            this.quantity = quantity;
        }
    }

    static final class Contact {
        final int id;
        String code = "";
        String name = "";
        String idnumber = "";
        String phone = "";
        String email = "";
        String address = "";

        Contact(int id) {
            this.id = id;
        }
    }

    static final class Channel {
        final int id;
        final String name;

        Channel(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Order {
        final int id;
        final int transactiontype;
        String number = "";
        long date;
        long createdAt;
        long updatedAt;
        int contactId;
        String customername = "";
        String customercode = "";
        String customeridnumber = "";
        String customerphone = "";
        String customeremail = "";
        String customeraddress = "";
        /** 0 waiting for transfer, 1 completed, 2 void (3, 4, 5, 6 are never produced here). */
        int status;
        int warehouseId;
        boolean havestockmovement;
        int vattypeid;
        double vatpercent;
        int calculatetype;
        int isshippingvat;
        double subtotal;
        double discount;
        double shippingamount;
        double vatamount;
        double amount;
        double paymentamount;
        double advancepaymentamount;
        String saleschannel = "";
        String shippingchannel = "";
        String description = "";
        String trackingno = "";
        final List<Line> lines = new ArrayList<>();
        final List<Payment> payments = new ArrayList<>();

        Order(int id, int transactiontype) {
            this.id = id;
            this.transactiontype = transactiontype;
        }

        boolean isOpen() {
            return status == 0 || status == 3 || status == 4 || status == 5 || status == 6;
        }

        double outstanding() {
            return Api.r2(amount - paymentamount);
        }

        String statusText() {
            switch (status) {
                case 0:
                    return "Waiting for transfer";
                case 1:
                    return "Completed";
                case 2:
                    return "Void";
                case 6:
                    return "Partially transferred";
                default:
                    return "Open";
            }
        }

        String typeText() {
            return transactiontype == 2 ? "Sale" : "Purchase";
        }
    }

    static final class Line {
        final int id;
        int productId;
        String code = "";
        String name = "";
        String unittext = "";
        double number;
        double pricepernumber;
        double totalprice;
        /** Quantity that has already moved stock. */
        double stocknumber;
        int transactionbundleid;
        int bundleId;
        String bundleSku = "";
        String bundleName = "";
        double bundleNumber;
        String bundleImagepath = "";

        Line(int id) {
            this.id = id;
        }
    }

    static final class Payment {
        final int id;
        final int channelId;
        final String name;
        final double amount;
        final long time;
        final int slipId;
        final boolean advance;

        Payment(int id, int channelId, String name, double amount, long time, int slipId, boolean advance) {
            this.id = id;
            this.channelId = channelId;
            this.name = name;
            this.amount = amount;
            this.time = time;
            this.slipId = slipId;
            this.advance = advance;
        }
    }

    static final class Movement {
        final int id;
        final int productId;
        final int warehouseId;
        final double change;
        /** The product's on-hand total after this movement. */
        final double remaining;
        final long time;
        int reftype;
        int refid;
        String number = "";

        Movement(int id, int productId, int warehouseId, double change, double remaining, long time) {
            this.id = id;
            this.productId = productId;
            this.warehouseId = warehouseId;
            this.change = change;
            this.remaining = remaining;
            this.time = time;
        }
    }

    static final class Slip {
        final int id;
        final int orderId;
        final String filename;
        final String sha256;
        final byte[] image;
        final long receivedAt;
        final double amount;
        final int channelId;
        boolean used;

        Slip(int id, int orderId, String filename, String sha256, byte[] image, long receivedAt, double amount,
                int channelId) {
            this.id = id;
            this.orderId = orderId;
            this.filename = filename;
            this.sha256 = sha256;
            this.image = image;
            this.receivedAt = receivedAt;
            this.amount = amount;
            this.channelId = channelId;
        }
    }

    static final class ShareLink {
        final String token;
        final int orderId;
        /** "document" (GETSHARELINK) or "payment" (/Order/GetShareLink). */
        final String kind;
        final String docName;

        ShareLink(String token, int orderId, String kind, String docName) {
            this.token = token;
            this.orderId = orderId;
            this.kind = kind;
            this.docName = docName;
        }
    }
}
