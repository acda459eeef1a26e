/*
 * Exercises the Products tab and the screens it opens: adding products with a scanned barcode or a
 * gallery picture, searching and paging the list, the product detail with its stock figures and
 * charts, the package check that can hide the list, and the product picker of a sale form. Each
 * test builds its own shop and chooses the account state, calling paidAndActive for a working list
 * or signIn alone to meet the package check. Data is put in directly through shop and shop.server.
 * The screens are driven by clicks and by replaying results into their callers, mostly through the
 * helpers.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;
import com.torsavik.data.Common;
import com.torsavik.json.ProductModel;
import com.torsavik.start.ZortRun;
import com.torsavik.stubserver.PackageState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    private Shop shop;

    /**
     * Only creates the shop; the account state is left to each test because the package check test
     * needs an unpaid one.
     */
    @Before
    public void start() {
        shop = new Shop();
    }

    @After
    public void stop() {
        shop.close();
    }

    @Test
    public void addedProductWithScannedBarcodeIsListedAndFound() {
        MainActivity main = shop.paidAndActive();
        AddProductActivity add = openAdd(main);
        // The add screen proposes the first free code; openAdd has already waited for it to
        // appear.
        assertEquals("P0001", text(add, R.id.productcodetext));

        add.findViewById(R.id.action_barcode).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        // The scan intent opens a screen showing the scan-barcode title; the test then answers the
        // intent directly with an EAN-13 result.
        assertTrue(ZortRun.describe(ZortRun.open(scan)).contains(add.getString(R.string.scanbarcode)));
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "8850001112223").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        assertEquals("8850001112223", text(add, R.id.productbarcodetext));

        save(main, add, "Green tea", "12.5", "20");
        AddProductActivity withPicture = openAdd(main);
        galleryPicture(withPicture, R.id.addproductImage);
        // '1,250' carries a grouping comma and is still saved as 1250, as the sellprice check
        // below shows.
        save(main, withPicture, "Coffee beans", "150", "1,250");
        // Coffee beans is listed above Green tea, so row 0 below is the product with the picture.
        assertEquals(List.of("Coffee beans", "Green tea"), rows(main));
        // The uploaded picture comes back as a path under the server's base address.
        assertTrue(product(main, 0).imagepath.startsWith(shop.server.base()));
        assertEquals(1250, product(main, 0).sellprice, 0.001);
        assertTrue(ZortRun.describe(main).contains("Total 2 items"));

        // 'TEA' finds 'Green tea', so the search ignores case; the barcode then finds the same
        // product.
        search(main, "TEA");
        assertEquals(List.of("Green tea"), rows(main));
        search(main, "8850001112223");
        assertEquals(List.of("Green tea"), rows(main));
        assertEquals("P0001", ((TextView) ((ListView) main.findViewById(R.id.productlist)).getChildAt(0)
                .findViewById(R.id.productcodetext)).getText().toString());
        // 'zzz' lists nothing and 'TEA' lists one row, so a count of 1 shows the later search's
        // rows won.
        assertEquals(1, Shop.searchTwice(main, R.id.editproductsearch, R.id.productlist, "zzz", "TEA"));
    }

    @Test
    public void detailShowsProductStockHistoryChartsAndTakesANewPicture() throws Exception {
        MainActivity main = shop.paidAndActive();
        int id = shop.product("P0001", "Green tea", 12.5, 20);
        int branch = shop.server.addWarehouse(Shop.EMAIL, "WH02", "Branch store");
        shop.order(1, branch, "PO-1", id, 5, 12.5);   // bought into the second warehouse: stock moves
        shop.order(2, 0, "SO-1", id, 2, 20);     // sold, waiting for transfer: reserved
        // An empty search reloads the list, so the product added through the server shows.
        search(main, "");

        ListView list = main.findViewById(R.id.productlist);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ProductDetailActivity detail = (ProductDetailActivity) ZortRun.open(open);
        PieChart pie = detail.findViewById(R.id.chart1);
        BarChart bar = detail.findViewById(R.id.chart2);
        // Figures are read only once the bar chart has data, waiting at most 5 s.
        ZortRun.waitFor(() -> bar.getData() != null, 5000);

        assertEquals("P0001", text(detail, R.id.productcodetext));
        assertEquals("Green tea", text(detail, R.id.productnametext));
        assertEquals("20 ฿", text(detail, R.id.productprice));
        assertEquals("12.5 ฿", text(detail, R.id.productpurcheseprice));
        // 5 were bought into the branch; 3 = 5 − 2 once the waiting sale is taken off; 2 is that
        // sale.
        assertEquals("5", text(detail, R.id.name1valuetext));
        assertEquals("3", text(detail, R.id.name2valuetext));
        assertEquals("2", text(detail, R.id.name3valuetext));
        // One row for each order: the purchase and the sale.
        assertEquals(2, ((ListView) detail.findViewById(R.id.producttransactionlist)).getAdapter().getCount());

        assertEquals(View.VISIBLE, pie.getVisibility());
        // The main warehouse holds none of it, so its slice is left out and the branch's comes first.
        assertEquals(5f, pie.getData().getDataSet().getYVals().get(0).getVal(), 0.001);
        assertEquals(0, pie.getData().getDataSet().getYVals().get(0).getXIndex());
        assertEquals(List.of("Branch store"), pie.getData().getXVals());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 2 sold × 20 sell price = 40.
        assertEquals(40f, last(bar), 0.001); // this month's sales of the product

        ((Spinner) detail.findViewById(R.id.spinner_selloption)).setSelection(1);
        // Spinner entry 1 switches the bars to profit; the data set's label changing marks the
        // reload.
        ZortRun.waitFor(() -> bar.getData().getDataSets().get(0).getLabel().equals("Profit"), 5000);
        // 2 × (20 − 12.5) = 15 profit on the two sold.
        assertEquals(15f, last(bar), 0.001);

        // A new picture from the gallery goes to the server and comes back on the next open.
        galleryPicture(detail, R.id.productImage);
        // tmpbitmap is set once the picked picture has been read.
        ZortRun.waitFor(() -> detail.tmpbitmap != null, 5000);

        // Opening the same intent again builds a new screen, which now finds the saved picture on
        // the server.
        ProductDetailActivity again = (ProductDetailActivity) ZortRun.open(open);
        assertTrue(again.havelogo);
        // The stored path is a URL on the server that serves the picture's bytes.
        try (InputStream in = new URL(again.imagepath).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void addProductRefusesBlankNameBadPriceAndUsedCode() {
        MainActivity main = shop.paidAndActive();
        save(main, openAdd(main), "Green tea", "12.5", "20");

        AddProductActivity add = openAdd(main);
        // Empty permission and result arrays are what Android passes when the request is
        // interrupted; the screen must carry on and still check the form.
        add.onRequestPermissionsResult(AddProductActivity.ACTIVITY_PERMISSIONACCPET, new String[0], new int[0]); // interrupted
        // A name made of spaces counts as blank.
        fill(add, "   ", "10", "20");
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals(add.getString(R.string.pleaseaddproductname), ShadowToast.getTextOfLatestToast());
        // 'ten' is no number, so the price is refused.
        fill(add, "Milk", "ten", "20");
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals(add.getString(R.string.pleaseinputcorrectdata), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.productcodetext)).setText("P0001");
        fill(add, "Milk", "10", "20");
        add.findViewById(R.id.btnAdd).performClick();
        // Only the server can tell the code is taken, so the toast is awaited; the screen stays
        // open.
        ZortRun.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("P0001"), 5000);
        assertEquals("Product code P0001 is already used", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The refused product was not saved: only Green tea is listed.
        search(main, "");
        assertEquals(List.of("Green tea"), rows(main));
    }

    @Test
    public void listPagesThroughMoreThanOnePage() throws Exception {
        MainActivity main = shop.paidAndActive();
        for (int i = 1; i <= 21; i++) {
            // Codes I01 to I21 and names Item 01 to Item 21, each bought at 1 and sold at 2.
            shop.product(String.format("I%02d", i), String.format("Item %02d", i), 1, 2);
        }
        search(main, "");
        ListView list = main.findViewById(R.id.productlist);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(ZortRun.describe(main).contains("Total 21 items"));

        list.setSelection(19);
        ZortRun.waitFor(() -> list.getAdapter().getCount() == 21, 5000);
        // Index 20 is the 21st row, which only page two brings.
        assertEquals("Item 21", product(main, 20).name);
    }

    @Test
    public void packageCheckOnTheListExtendsOnTheWebOrActivatesInTheApp() {
        // signIn alone leaves the package expired, so the tab shows the check instead of the list.
        MainActivity main = shop.signIn();
        shop.tab("Products");
        TextView button = main.findViewById(R.id.packagebutton);
        assertTrue(text(main, R.id.emptyAuthText).contains("expired"));
        assertEquals(main.getString(R.string.extend), button.getText().toString());
        // Extend opens WebViewActivity at the package page, which is passed in the rturl extra.
        button.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Common.PACKAGEPAGE, web.getStringExtra("rturl"));

        // Another package without the mobile part: "activate" also sends the user to the web page.
        shop.server.setPackageState(Shop.EMAIL, PackageState.OTHER_PACKAGE);
        // Switching away and back makes the tab ask the server again for the new state.
        shop.tab("Warehouses");
        shop.tab("Products");
        assertEquals(main.getString(R.string.activate), button.getText().toString());
        button.performClick();
        assertEquals(Common.PACKAGEPAGE, shadowOf(main).getNextStartedActivity().getStringExtra("rturl"));
        // The check area stays shown, since this state is not fixed inside the app.
        assertEquals(View.VISIBLE, main.findViewById(R.id.autharea).getVisibility());

        // Paid without the mobile part: "activate" installs it and the list loads.
        shop.server.setPackageState(Shop.EMAIL, PackageState.PAID);
        shop.tab("Warehouses");
        shop.tab("Products");
        assertTrue(text(main, R.id.emptyAuthText).contains("not installed"));
        // Here the button installs the mobile part, and the list shows within 5 s.
        button.performClick();
        assertTrue(ZortRun.waitFor(() -> main.findViewById(R.id.scrollmain).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, main.findViewById(R.id.autharea).getVisibility());
        // With no products yet, the list shows its create-product prompt.
        assertTrue(ZortRun.describe(main).contains(main.getString(R.string.layout_createproducthere)));
    }

    @Test
    public void pickerListsProductsAndBundlesForASale() throws Exception {
        MainActivity main = shop.paidAndActive();
        shop.product("P0001", "Green tea", 12.5, 20);
        // The bundle holds two of P0001 and sells for 99.
        shop.server.addBundle(Shop.EMAIL, "B0001", "Tea gift set", 99, new String[]{"P0001"}, new double[]{2});
        shop.tab("Sales");
        main.findViewById(R.id.fab).performClick();
        Activity order = ZortRun.open(shadowOf(main).getNextStartedActivity());
        // On the sale form this button opens the product picker, the same AllProductActivity used
        // for single products.
        order.findViewById(R.id.addproductbtn).performClick();
        Intent pickIntent = shadowOf(order).getNextStartedActivity();
        AllProductActivity picker = (AllProductActivity) ZortRun.open(pickIntent);
        assertTrue(ZortRun.describe(picker).contains("Green tea"));
        // Green tea is the only product, so the empty second search lists 1 row.
        assertEquals(1, Shop.searchTwice(picker, R.id.editproductsearch, R.id.productlist, "zzz", ""));
        // Ticking a row, then all of them, chooses it once; clearing all chooses none.
        ListView list = picker.findViewById(R.id.productlist);
        list.getChildAt(0).findViewById(R.id.checkboxitem).performClick();
        picker.findViewById(R.id.checkboxall).performClick();
        assertEquals(1, picker.selectedproduct.size());
        // A second tap on the all box clears the choice, so the bundle is chosen alone below.
        picker.findViewById(R.id.checkboxall).performClick();

        TabLayout tabs = picker.findViewById(R.id.productalltab);
        // Tab 1 lists bundles; the settle gives it time to load.
        tabs.getTabAt(1).select();
        ZortRun.settle(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(ZortRun.describe(picker).contains("Tea gift set"));
        picker.findViewById(R.id.checkboxall).performClick();
        picker.findViewById(R.id.btnAdd).performClick();
        // The result carries the chosen rows as an ArrayList under plist, and the bundle comes
        // back as a ProductModel with its set id and price.
        ArrayList<?> chosen = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("plist");
        ProductModel bundle = (ProductModel) chosen.get(0);
        assertEquals("B0001", bundle.code);
        assertTrue(bundle.bundlesetid > 0);
        assertEquals(99, bundle.sellprice, 0.001);

        // Handing the result to the sale form adds the bundle to it as a row.
        shadowOf(order).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ZortRun.settle(500);
        assertTrue(ZortRun.describe(order).contains("Tea gift set"));
    }

    // --- helpers ---------------------------------------------------------------------------

    private static AddProductActivity openAdd(MainActivity main) {
        // The proposed code arrives after the screen opens, so callers get the screen only once
        // its code field is filled.
        main.findViewById(R.id.fab).performClick();
        AddProductActivity add = (AddProductActivity) ZortRun.open(shadowOf(main).getNextStartedActivity());
        ZortRun.waitFor(() -> text(add, R.id.productcodetext).length() > 0, 5000);
        return add;
    }

    /** Opens the screen's photo choice on the view, takes "gallery" and hands back a small picture. */
    private static void galleryPicture(Activity screen, int view) {
        // An 8×8 picture is encoded as PNG and registered under the content URI, so the screen
        // reads real image bytes when it opens the returned URI.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        screen.findViewById(view).performClick();
        // Item 1 of the photo choice dialog is the gallery; the assertions confirm a pick from
        // external images was started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void fill(AddProductActivity add, String name, String purchase, String sell) {
        ((EditText) add.findViewById(R.id.productnametext)).setText(name);
        ((EditText) add.findViewById(R.id.purchasepricetext)).setText(purchase);
        ((EditText) add.findViewById(R.id.sellpricetext)).setText(sell);
    }

    /** Fills and saves the add screen, then hands its result back to the products tab. */
    private static void save(MainActivity main, AddProductActivity add, String name, String purchase, String sell) {
        // The start intent is kept so the result is matched to the tab's request.
        Intent started = add.getIntent();
        fill(add, name, purchase, sell);
        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(ZortRun.waitFor(add::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ZortRun.settle(1000);
    }

    /**
     * An empty text lists everything, which the tests also use to reload.
     */
    private static void search(MainActivity main, String text) {
        EditText box = main.findViewById(R.id.editproductsearch);
        box.setText(text);
        ZortRun.settle(100); // the layout the text asks for runs before the worker thread refills the rows
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ZortRun.settle(1000);
    }

    /**
     * Returns the model behind row i from the adapter, not the row view.
     */
    private static ProductModel product(MainActivity main, int i) {
        return (ProductModel) ((ListView) main.findViewById(R.id.productlist)).getAdapter().getItem(i);
    }

    private static List<String> rows(MainActivity main) {
        List<String> names = new ArrayList<>();
        ListView list = main.findViewById(R.id.productlist);
        // An empty list is hidden, so a hidden list counts as no rows, whatever the adapter still
        // holds.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(product(main, i).name);
            }
        }
        return names;
    }

    private static float last(BarChart bar) {
        // Last entry of the first data set, which the callers read as the current month.
        List<? extends Entry> bars = bar.getData().getDataSets().get(0).getYVals();
        return bars.get(bars.size() - 1).getVal();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
