/*
 * Drives the dashboard tab through the Shop helper. Each test sets up a merchant on shop.server
 * with products and orders (type 1 for purchases, type 2 for sales), signs in, waits for the tab
 * to fill, and reads the top figures, the movement list, the pie chart and the line chart from
 * shop.main. A new Shop is created before each test and closed after it. The tests check that
 * spinner choices change the titles and persist to the next sign-in, that the empty texts replace
 * the list and charts when there is no data, and that an unpaid package shows the server's message
 * and leaves the views blank.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.torsavik.start.ZortRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard tab (DashboardFragment), the first tab after sign-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /** The one warehouse a new merchant has. */
    private static final int MAIN = 1;
    /**
     * A fresh Shop for every test, closed in tearDown.
     */
    private Shop shop;

    @Before
    public void setUp() {
        shop = new Shop();
    }

    @After
    public void tearDown() {
        shop.close();
    }

    @Test
    public void figuresMovementsAndChartsFollowPurchasesAndSales() throws Exception {
        // Marks the package as paid; the unpaid test skips this step and gets the expiry message
        // instead.
        shop.paidAndActive();
        int branch = shop.server.addWarehouse(Shop.EMAIL, "WH02", "Branch store");
        int[] ids = new int[7];
        // Seven products, P0 to P6, each bought into MAIN, with quantity 10+i at a price of 10.
        for (int i = 0; i < 7; i++) {
            ids[i] = shop.product("P" + i, "Prod " + i, 10, 15);
            shop.order(1, MAIN, "PO-" + i, ids[i], 10 + i, 10);
        }
        // A second purchase of P0 into the branch brings P0's movement to 15 and gives the pie
        // chart a second warehouse.
        shop.order(1, branch, "PO-7", ids[0], 5, 10);
        // Sales of 3 P2 and 1 P3 make the top sellers Prod 2 (3) and Prod 3 (1); with no third
        // seller, the third slot shows "-".
        shop.order(2, MAIN, "SO-1", ids[2], 3, 15);
        shop.order(2, MAIN, "SO-2", ids[3], 1, 15);

        signInToDashboard();

        assertEquals("Prod 2 3 | Prod 3 1 | - ", text(R.id.name1text) + " " + text(R.id.name1valuetext) + " | "
                + text(R.id.name2text) + " " + text(R.id.name2valuetext) + " | " + text(R.id.name3text) + " "
                + text(R.id.name3valuetext));
        assertEquals("No category 4", text(R.id.name4text) + " " + text(R.id.name4valuetext));

        // 7 moved products at 6 a page: the second page follows the first, nothing skipped.
        ListView list = shop.main.findViewById(R.id.movementlist);
        ZortRun.waitFor(() -> list.getAdapter().getCount() == 7, 5000);
        List<String> rows = rows(list);
        assertEquals(7, rows.size());
        for (int i = 0; i < 7; i++) {
            // The expected net change per product: P0 is 10+5=15, P2 is 12-3=9, P3 is 13-1=12, and
            // each of the rest is 10+i. Each row shows the change as "+n", followed by the
            // remaining quantity, which here equals the change.
            int expected = i == 0 ? 15 : i == 2 ? 9 : i == 3 ? 12 : 10 + i;
            assertTrue(rows.toString(), rows.contains("Prod " + i + " +" + expected + " " + expected));
        }

        PieChart pie = shop.main.findViewById(R.id.chart1);
        // One pie slice for each warehouse, labelled with the warehouse name, default warehouse
        // first.
        assertEquals(Arrays.asList("Main warehouse", "Branch store"), pie.getData().getXVals());
        assertEquals(2, pie.getData().getDataSet().getYVals().size());
        assertEquals(View.VISIBLE, pie.getVisibility());

        LineChart line = shop.main.findViewById(R.id.chart2);
        List<LineDataSet> series = line.getData().getDataSets();
        assertEquals(1, series.size());
        assertEquals("Sales", series.get(0).getLabel());
        // Six points in the "Sales" series. The last is 60, which matches 3×15 + 1×15 from the two
        // sales.
        assertEquals(6, series.get(0).getYVals().size());
        assertEquals(60f, series.get(0).getYVals().get(5).getVal(), 0.001);
        assertEquals(View.GONE, shop.main.findViewById(R.id.emptyTextLinechart).getVisibility());
    }

    @Test
    public void spinnersReloadPeriodStockAndSalesViews() throws Exception {
        shop.paidAndActive();
        int tea = shop.product("T1", "Tea", 10, 15);
        shop.order(1, MAIN, "PO-1", tea, 8, 10);
        shop.order(2, MAIN, "SO-1", tea, 2, 15);
        signInToDashboard();
        ListView list = shop.main.findViewById(R.id.movementlist);

        // Option 1 of the period spinner gives the 7-day movement: Tea has 8 bought and 2 sold,
        // giving +6 with 6 remaining.
        pick(R.id.spinner_movementoption, 1, R.id.movementnametext, "Product movement, 7 days");
        assertEquals(Arrays.asList("Tea +6 6"), rows(list));

        pick(R.id.spinner_stockoption, 1, R.id.stocknametext, "Stock value by category");
        PieChart pie = shop.main.findViewById(R.id.chart1);
        assertEquals(Arrays.asList("No category"), pie.getData().getXVals());

        LineChart line = shop.main.findViewById(R.id.chart2);
        // Option 0 switches the line chart to a "Profit" series. Option 2 labels the series by
        // category name, and here the only category is "No category".
        pick(R.id.spinner_salesoption, 0, R.id.salesnametext, "Sale profit");
        assertEquals("Profit", line.getData().getDataSets().get(0).getLabel());
        pick(R.id.spinner_salesoption, 2, R.id.salesnametext, "Sales by category");
        assertEquals("No category", line.getData().getDataSets().get(0).getLabel());

        // The chosen period and stock view are kept for the next start.
        signInToDashboard();
        assertEquals("Product movement, 7 days", text(R.id.movementnametext));
        assertEquals("Stock value by category", text(R.id.stocknametext));
    }

    @Test
    public void withNoDataTheEmptyTextsShow() {
        shop.paidAndActive();
        signInToDashboard();

        assertEquals(View.VISIBLE, shop.main.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, shop.main.findViewById(R.id.movementlist).getVisibility());
        assertEquals(View.VISIBLE, shop.main.findViewById(R.id.emptyTextPiechart).getVisibility());
        assertEquals(View.GONE, shop.main.findViewById(R.id.chart1).getVisibility());
        assertEquals(View.VISIBLE, shop.main.findViewById(R.id.emptyTextLinechart).getVisibility());
        assertEquals(View.GONE, shop.main.findViewById(R.id.chart2).getVisibility());
        assertEquals("-", text(R.id.name1text));
    }

    @Test
    public void unpaidPackageShowsTheServerMessageAndNoData() {
        shop.signIn();
        // No figure fills when the package is unpaid, so the test waits for the toast instead.
        ZortRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);

        assertEquals("Your package has expired. Please extend your package to continue.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) shop.main.findViewById(R.id.movementlist)).getAdapter().getCount());
        assertNull(((PieChart) shop.main.findViewById(R.id.chart1)).getData());
        // The figure stays "" here, while the empty-data case shows "-", so with an unpaid package
        // nothing is written to the figures at all.
        assertEquals("", text(R.id.name1text));
    }

    /** Signs in from the start screen; the dashboard is the first tab and loads its whole chain. */
    private void signInToDashboard() {
        shop.signIn();
        // A non-empty fourth figure is taken as the sign that the tab's loading chain has
        // finished; the settle then gives any remaining work time to run.
        assertTrue(ZortRun.waitFor(() -> text(R.id.name4text).length() > 0, 10000));
        ZortRun.settle(500);
    }

    private void pick(int spinner, int position, int title, String expected) {
        ((Spinner) shop.main.findViewById(spinner)).setSelection(position);
        // Selecting a position must change the title to the expected text; if it does not, the
        // current title is the failure message.
        assertTrue(text(title), ZortRun.waitFor(() -> text(title).equals(expected), 5000));
        ZortRun.settle(500);
    }

    private String text(int id) {
        return ((TextView) shop.main.findViewById(id)).getText().toString();
    }

    /** Each movement row as "product change remaining", as the adapter draws it. */
    private static List<String> rows(ListView list) {
        // Calls getView with a null convert view so every row is drawn fresh, including rows that
        // would not be on screen.
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.producttext)).getText() + " "
                    + ((TextView) row.findViewById(R.id.changetext)).getText() + " "
                    + ((TextView) row.findViewById(R.id.remainingtext)).getText());
        }
        return rows;
    }
}
