/*
 * Tests DBHelper's local store using data the jsonreconcile parsers build from server-shaped JSON.
 * fill() opens a DBHelper on the Robolectric application and inserts two warehouses (ids 11 and
 * 12) and three products. It then gives warehouse 11 stock rows for C-3 and A-1, and warehouse 12
 * a row for B-2 with zero stock. The tests cover listing order, replacing a stock row, search by
 * text and by barcode, and clearing one warehouse.
 */
package com.torsavik.model;

import static org.junit.Assert.assertEquals;

import com.torsavik.jsonreconcile.ProductListModel;
import com.torsavik.jsonreconcile.ProductModel;
import com.torsavik.jsonreconcile.WarehouseListModel;
import com.torsavik.jsonreconcile.WarehouseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local stock store, fed with what the jsonreconcile parsers make of server-shaped answers. */
@RunWith(RobolectricTestRunner.class)
public class StockStoreTest {
    private DBHelper db;
    /**
     * The parsed products, kept so a test can change one and insert it again.
     */
    private ArrayList<ProductModel> products;

    /**
     * Builds one product JSON object in which both "stock" and "availablestock" take the given
     * stock value.
     */
    private static String product(int no, int id, String code, String barcode, double stock) {
        return "{\"no\":" + no + ",\"id\":" + id + ",\"name\":\"Item " + code + "\",\"code\":\"" + code
                + "\",\"barcode\":\"" + barcode + "\",\"stock\":" + stock + ",\"availablestock\":" + stock
                + ",\"purchaseprice\":10,\"sellprice\":15,\"havelogo\":false,\"isfav\":0,\"unittext\":\"pc\","
                + "\"imagepath\":\"\",\"producttype\":0}";
    }

    /**
     * Writes each product as its code, followed by "=stock" only when havestock is set. So "B-2"
     * means B-2 has no stock row in that warehouse, while "B-2=0.0" means it has a row holding
     * zero.
     */
    private static List<String> codes(List<ProductModel> list) {
        List<String> codes = new ArrayList<>();
        for (ProductModel p : list) {
            codes.add(p.code + (p.havestock ? "=" + p.stock : ""));
        }
        return codes;
    }

    @Before
    public void fill() throws Exception {
        db = new DBHelper(RuntimeEnvironment.getApplication());

        WarehouseListModel warehouses = new WarehouseListModel();
        warehouses.original = "{\"res\":{\"resCode\":\"200\",\"resDesc\":\"\"},\"warehouse\":["
                + "{\"no\":1,\"id\":11,\"code\":\"W1\",\"name\":\"Main\",\"stockvalue\":100.5},"
                + "{\"no\":2,\"id\":12,\"code\":\"W2\",\"name\":\"Shop\",\"stockvalue\":0}],\"PageNo\":1,\"TotalPage\":1}";
        warehouses.parse();
        db.InsertWarehouse(warehouses.warehouse);

        ProductListModel list = new ProductListModel();
        list.original = "{\"res\":{\"resCode\":\"200\",\"resDesc\":\"\"},\"product\":["
                + product(1, 501, "A-1", "8850001", 4) + "," + product(2, 502, "B-2", "8850002", 0) + ","
                + product(3, 503, "C-3", "8850003", 7.5) + "],\"PageNo\":1,\"TotalPage\":1}";
        list.parse();
        products = list.product;
        db.InsertProductList(products);
        // C-3 is inserted before A-1 here, yet the lists below show A-1 first, so listing does not
        // follow insertion order.
        db.InsertStock(new ArrayList<>(List.of(products.get(2), products.get(0))), 11);
        db.InsertStock(new ArrayList<>(List.of(products.get(1))), 12);
    }

    @Test
    public void storesWarehousesAndListsStockPerWarehouseStockedFirst() {
        ArrayList<WarehouseModel> stored = db.getWarehouseList();
        assertEquals(2, stored.size());
        // The second stored warehouse is W2, the second one in the JSON.
        assertEquals(12, stored.get(1).id);
        assertEquals("W2", stored.get(1).code);
        assertEquals("Shop", stored.get(1).name);
        // Only warehouse 12 is stamped; the other keeps lastupdatetime 0.
        db.updateWarehouseLastUpdate(12, 1700000000000L);
        assertEquals(1700000000000L, db.getWarehouseList().get(1).lastupdatetime);
        assertEquals(0, db.getWarehouseList().get(0).lastupdatetime);

        assertEquals(2, db.getStockCount(11));
        // getProductList puts the stocked products (A-1, C-3) first and the unstocked B-2 last,
        // without a value.
        assertEquals(List.of("A-1=4.0", "C-3=7.5", "B-2"), codes(db.getProductList(11)));
        assertEquals(List.of("B-2=0.0"), codes(db.getStockList(12)));
        assertEquals(503, db.getStockList(11).get(1).id);

        products.get(0).stock = 9;
        // Inserting A-1 again with stock 9 replaces its row rather than adding one: the count
        // stays 2 and A-1 now reads 9.0.
        db.InsertStock(new ArrayList<>(List.of(products.get(0))), 11);
        assertEquals(2, db.getStockCount(11));
        assertEquals(List.of("A-1=9.0", "C-3=7.5"), codes(db.getStockList(11)));
    }

    @Test
    public void searchesByCodeOrNameAndByWholeBarcode() {
        // The search term is matched after trimming and without regard to case, so " c-3 " finds
        // C-3.
        assertEquals(List.of("C-3=7.5"), codes(db.searchgetProductList(11, " c-3 ")));
        // "Item" matches every product name and returns all three in getProductList order,
        // including B-2, which has no stock row.
        assertEquals(List.of("A-1=4.0", "C-3=7.5", "B-2"), codes(db.searchgetProductList(11, "Item")));
        assertEquals(List.of("B-2=0.0"), codes(db.searchgetProductListByBarcode(12, "8850002")));
        // A barcode must match in full; the prefix "885000" finds nothing.
        assertEquals(List.of(), codes(db.searchgetProductListByBarcode(12, "885000")));
    }

    @Test
    public void clearingOneWarehousesStockLeavesTheOther() {
        // Only warehouse 11's stock rows go. The products stay, now all unstocked and listed in
        // code order.
        db.ClearStock(11);
        assertEquals(0, db.getStockCount(11));
        assertEquals(1, db.getStockCount(12));
        assertEquals(List.of("A-1", "B-2", "C-3"), codes(db.getProductList(11)));
    }
}
