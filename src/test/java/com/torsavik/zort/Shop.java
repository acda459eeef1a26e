package com.torsavik.zort;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.json.ProductListModel;
import com.torsavik.json.RequestModel;
import com.torsavik.json.TransactionModel;
import com.torsavik.json.TransactionProductModel;
import com.torsavik.start.ZortRun;
import com.torsavik.stubserver.PackageState;
import com.torsavik.stubserver.StubServer;
import com.torsavik.util.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Test fixture: the stand-in server with one account, signed in through StartZortActivity. paidAndActive()
 * pays the package on the server object (a test's own call) and activates the mobile package through the
 * products tab's package button, as a user would.
 */
final class Shop {
    static final String EMAIL = "owner@shop.example";
    static final String PASSWORD = "secret";

    final StubServer server;
    MainActivity main;

    Shop() {
        // pointApp makes the app send its requests to this server.
        server = StubServer.start(EMAIL, PASSWORD);
        server.pointApp();
    }

    MainActivity signIn() {
        main = (MainActivity) ZortRun.pressStart(ZortRun.startScreen(EMAIL, PASSWORD));
        return main;
    }

    MainActivity paidAndActive() {
        // Paying on the server alone does not activate the package; the button press in the
        // products tab does.
        server.setPackageState(EMAIL, PackageState.PAID);
        signIn();
        tab("Products");
        Button activate = main.findViewById(R.id.packagebutton);
        // The button appears only after the tab's load has answered.
        ZortRun.waitFor(() -> activate.getVisibility() == View.VISIBLE, 10000);
        activate.performClick();
        ZortRun.settle(1500);
        return main;
    }

    /** Selects the main screen's tab with this title and lets its fragment load. */
    void tab(String title) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // getText() returns a CharSequence, hence contentEquals. An unknown title selects
            // nothing and only settles.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        ZortRun.settle(1500);
    }

    /** Test setup: adds a product as AddProductActivity sends it (INSERTPRODUCT); returns its id. */
    int product(String code, String name, double purchaseprice, double sellprice) throws Exception {
        return product(code, name, purchaseprice, sellprice, "");
    }

    /** As product(code, name, purchaseprice, sellprice), with this barcode. */
    int product(String code, String name, double purchaseprice, double sellprice, String barcode) throws Exception {
        ok(Utils.postHttp(Common.LINK_URL, signed("INSERTPRODUCT", "code", code, "name", name,
                "purchaseprice", "" + purchaseprice, "sellprice", "" + sellprice, "barcode", barcode)));
        ProductListModel found = new ProductListModel();
        // The id is taken from the first row of a quick search for the code, so codes in one test
        // should not match one another.
        found.original = Utils.postHttp(Common.LINK_URL, signed("GETPRODUCTLIST", "page", "1", "pagesize", "20",
                "isquicksearch", "1", "quicksearchtext", code));
        found.parse();
        return found.product.get(0).id;
    }

    /**
     * Test setup: saves a one-line order as AddTransactionActivity sends it (ADDTRANSACTION, the default VAT
     * type); transactiontype 1 buys, 2 sells; warehouseid 0 books no stock.
     */
    void order(int transactiontype, int warehouseid, String number, int productid, double qty, double price)
            throws Exception {
        JSONObject basic = new JSONObject(Utils.postHttp(Common.LINK_URL,
                signed("GETBASICLIST", "transactiontype", "" + transactiontype)));
        TransactionProductModel line = new TransactionProductModel();
        line.productid = productid;
        line.number = qty;
        line.pricepernumber = price;
        // Line total is quantity times price, for example 5 × 10 = 50.
        line.totalprice = qty * price;
        TransactionModel order = new TransactionModel();
        order.number = number;
        // The VAT type is the server's default for this transaction type.
        order.vattypeid = basic.getInt("defaultvattypeid");
        order.transactionproduct = new ArrayList<>(Collections.singletonList(line));
        // The order JSON is the body. Method, version, warehouse and types go in one name/value
        // set, and the credentials in another.
        ok(Utils.postHttp(Common.LINK_URL, new Gson().toJson(order),
                new String[][]{{"method", "ADDTRANSACTION"}, {"version", Common.VERSION}, {"warehouseid", "" + warehouseid},
                        {"transactiontype", "" + transactiontype}, {"subtransactiontype", "0"}},
                new String[][]{{"userid", "" + UserAuthen.userid}, {"password", UserAuthen.password},
                        {"merchantid", "" + UserAuthen.merchantid}}));
    }

    /** The signed-in user's call: method, version and credentials, then the name/value pairs. */
    private static String[][] signed(String method, String... pairs) {
        // Five fixed rows plus one per pair, for example 10 strings give 10 rows. An odd count
        // makes pairs[i + 1] throw.
        String[][] all = new String[5 + pairs.length / 2][];
        all[0] = new String[]{"method", method};
        all[1] = new String[]{"version", Common.VERSION};
        all[2] = new String[]{"userid", "" + UserAuthen.userid};
        all[3] = new String[]{"password", UserAuthen.password};
        all[4] = new String[]{"merchantid", "" + UserAuthen.merchantid};
        for (int i = 0; i < pairs.length; i += 2) {
            all[5 + i / 2] = new String[]{pairs[i], pairs[i + 1]};
        }
        return all;
    }

    private static void ok(String answer) throws Exception {
        RequestModel r = new RequestModel();
        r.original = answer;
        r.parse();
        // Any code other than success fails the setup and carries the raw answer.
        if (!Common.SUCCESS_CODE.equals(r.resCode)) {
            throw new IllegalStateException(answer);
        }
    }

    /**
     * Submits two searches in a list screen's box, the second after the first has been answered but before
     * the main thread has handled that answer; checks the rows shown do not change until it does. Returns
     * the rows shown once both are handled.
     */
    static int searchTwice(Activity screen, int box, int list, String first, String second) {
        ListView rows = screen.findViewById(list);
        int shown = rows.getAdapter().getCount();
        EditText search = screen.findViewById(box);
        search.setText(first);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        try {
            // Sleeping does not run the main looper, so the first answer arrives but is not yet
            // handled.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // A change here means the list was updated outside the main thread.
        if (rows.getAdapter().getCount() != shown) {
            throw new AssertionError("rows changed off the main thread");
        }
        search.setText(second);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ZortRun.settle(2500);
        return rows.getAdapter().getCount();
    }

    void close() {
        server.stop();
    }
}
