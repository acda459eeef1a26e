/*
 * Keeps a local SQLite cache of warehouses, products and per-warehouse stock, and reads it back as
 * model lists. Sync methods fill the tables from server lists. InsertWarehouse and
 * InsertProductList append rows. InsertStock replaces one product's stock row per warehouse. The
 * update methods stamp times and store pictures as Base64 JPEG text. Product queries join the
 * product table to the stock rows of one warehouse and list products that have a stock row first.
 * Each read, sync and clear method opens the database itself and closes it before returning. A
 * version change drops all tables, so cached data must be synced again.
 */
package com.torsavik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Base64;

import com.torsavik.jsonreconcile.ProductModel;
import com.torsavik.jsonreconcile.WarehouseModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade drop and recreate every table on existing installs,
     * discarding all cached rows.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "zort_reconcile.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is the local row key, and warehouseid holds the server id that every update and query
        // filters on. lastupdatetime is TEXT, so reads parse it back into a long.
        db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY  AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                Warehouse.TABLE, Warehouse.Column.ID,
                Warehouse.Column.WAREHOUSEID,
                Warehouse.Column.CODE,
                Warehouse.Column.NAME,
                Warehouse.Column.IMAGE,
                Warehouse.Column.LASTUPDATE));

        // The product table and its columns are named by string literals here and in every product
        // query, so renaming one means changing them all. productid holds the server product id
        // that stock rows join on.
        db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY  AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                "product", "id",
                "productid",
                "code",
                "name",
                "barcode",
                "image"));

        // One stock row per warehouse and product is expected. A second row for the same pair
        // would repeat that product in the joined queries, which is why InsertStock deletes before
        // inserting.
        db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY  AUTOINCREMENT, %s INTEGER, %s INTEGER, %s DOUBLE)",
                Stock.TABLE, Stock.Column.ID,
                Stock.Column.WAREHOUSEID,
                Stock.Column.PRODUCTID,
                Stock.Column.STOCK));

    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {

        // No foreign keys are declared, so the drop order carries no constraint. onCreate then
        // rebuilds all three tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + Stock.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + "product");
        db.execSQL("DROP TABLE IF EXISTS " + Warehouse.TABLE);
        onCreate(db);

    }

    /**
     * Reads every warehouse row in whatever order SQLite returns, since no ordering is given.
     * Columns are read by position in table order: 1 warehouseid, 2 code, 3 name, 4 image, 5
     * lastupdatetime. Index 0, the local row id, is skipped, so id ends up holding the server
     * warehouse id.
     */
    public ArrayList<WarehouseModel> getWarehouseList()
    {
        ArrayList<WarehouseModel> warehouselist=new ArrayList<WarehouseModel>();
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.query(Warehouse.TABLE, null, null, null, null, null, null);

        if (c!=null)
        {
            c.moveToFirst();
        }

        // no is the position in this result, starting at 1, not a stored value.
        int i=1;
        while (!c.isAfterLast())
        {
            WarehouseModel warehouse=new WarehouseModel();
            warehouse.no=i;
            warehouse.id=c.getInt(1);
            warehouse.code=c.getString(2);
            warehouse.name=c.getString(3);

            // If reading the image fails, it falls back to an empty string and the rest of the row
            // is kept.
            try {
                warehouse.image=c.getString(4);
            }
            catch (Exception e)
            {
                warehouse.image="";
            }

            // A warehouse never stamped by updateWarehouseLastUpdate has NULL here. Parsing null
            // or non-numeric text throws, so the time falls back to 0.
            try {
                warehouse.lastupdatetime=Long.parseLong(c.getString(5));
            }
            catch (Exception e)
            {
                warehouse.lastupdatetime=0;
            }

            // havelogo is always false on read; the stored image is not checked.
            warehouse.havelogo=false;
            warehouselist.add(warehouse);
            i++;
            c.moveToNext();
        }

        // The cursor is closed before the database, so no cursor outlives its connection.
        c.close();
        db.close();

        return warehouselist;
    }

    /**
     * Uses the same mapping as getWarehouseList, but keeps only rows whose code or name contains
     * search. SQLite's LIKE ignores ASCII case, so "ab" also matches code "XAB1". An empty search
     * becomes "%%" and matches every row with a non-NULL code or name.
     */
    public ArrayList<WarehouseModel> searchWarehouseList(String search)
    {
        ArrayList<WarehouseModel> warehouselist=new ArrayList<WarehouseModel>();
        String mWClause = "" + Warehouse.TABLE + "." + Warehouse.Column.CODE + " LIKE ?" +
                " OR " + Warehouse.TABLE + "." + Warehouse.Column.NAME + " LIKE ?";

        // The text goes in through ? arguments, so quotes need no escaping. A % or _ typed in
        // search still acts as a LIKE wildcard.
        String mSelectionArgs[] = {"%" + search + "%", "%" + search + "%"};

        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.query(Warehouse.TABLE, null, mWClause, mSelectionArgs, null, null, null);

        if (c!=null)
        {
            c.moveToFirst();
        }

        // Numbering restarts at 1, so no is the position within the filtered result.
        int i=1;
        while (!c.isAfterLast())
        {
            WarehouseModel warehouse=new WarehouseModel();
            warehouse.no=i;
            warehouse.id=c.getInt(1);
            warehouse.code=c.getString(2);
            warehouse.name=c.getString(3);

            try {
                warehouse.image=c.getString(4);
            }
            catch (Exception e)
            {
                warehouse.image="";
            }

            try {
                warehouse.lastupdatetime=Long.parseLong(c.getString(5));
            }
            catch (Exception e)
            {
                warehouse.lastupdatetime=0;
            }

            warehouse.havelogo=false;
            warehouselist.add(warehouse);
            i++;
            c.moveToNext();
        }

        c.close();
        db.close();

        return warehouselist;
    }

    /**
     * Lists every product, joined to its stock row in the given warehouse where one exists. Column
     * positions are: 0 local row id, 1 productid, 2 code, 3 name, 4 barcode, 5 image, 6 stock, 7
     * stock row id, 8 stockstatus. stockstatus is 1 when a stock row matched and 0 otherwise. It
     * drives both the ordering and havestock. Example: products with local ids 1, 2 and 3, where
     * only 3 has stock here, come back in the order 3, 1, 2 and are numbered 1, 2, 3.
     */
    public ArrayList<ProductModel> getProductList(int warehouseid)
    {
        ArrayList<ProductModel> productlist=new ArrayList<ProductModel>();

        // The warehouse filter sits in the ON clause rather than a WHERE, so products without a
        // matching row stay in the result with NULL stock columns.
        String sql="SELECT " +
                "product.id," +
                "product.productid," +
                "product.code," +
                "product.name," +
                "product.barcode," +
                "product.image," +
                Stock.TABLE+"."+Stock.Column.STOCK + "," +
                Stock.TABLE+"."+Stock.Column.ID + "," +

                "CASE WHEN " + Stock.TABLE+"."+Stock.Column.ID +" IS NULL OR " + Stock.TABLE+"."+Stock.Column.ID +" = 0 THEN 0 ELSE 1 END"+
                " AS stockstatus" +

                " FROM product" +
                " LEFT JOIN " + Stock.TABLE +
                " ON product.productid="+Stock.TABLE+"."+Stock.Column.PRODUCTID +
                " AND " + Stock.TABLE+"."+Stock.Column.WAREHOUSEID + "=" + warehouseid +
                " ORDER BY stockstatus DESC,product.id ASC" ;

        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery(sql, null);

        if (c!=null)
        {
            c.moveToFirst();
        }

        int i=1;
        while (!c.isAfterLast())
        {
            ProductModel product=new ProductModel();
            product.no=i;
            // id takes productid, the server id, not the local row id at index 0.
            product.id=c.getInt(1);
            product.code=c.getString(2);
            product.name=c.getString(3);
            product.barcode=c.getString(4);

            try {
                product.imagepath=c.getString(5);
            }
            catch (Exception e)
            {
                product.imagepath="";
            }

            // For a product without a stock row in this warehouse, this column is NULL.
            product.stock=c.getDouble(6);

            c.getInt(7);

            // 0 means no stock row matched, which gives havestock false; any other value gives
            // true.
            int status = c.getInt(8);

            if (status==0)
            {
                product.havestock=false;
            }
            else
            {
                product.havestock=true;
            }

            product.havelogo=false;
            productlist.add(product);
            i++;
            c.moveToNext();
        }

        c.close();
        db.close();

        return productlist;
    }


    /**
     * Same columns, mapping and ordering as getProductList. The INNER JOIN keeps only products
     * that have a stock row in this warehouse, so stockstatus is 1 for each row whose stock id is
     * nonzero.
     */
    public ArrayList<ProductModel> getStockList(int warehouseid)
    {
        ArrayList<ProductModel> productlist=new ArrayList<ProductModel>();

        String sql="SELECT " +
                "product.id," +
                "product.productid," +
                "product.code," +
                "product.name," +
                "product.barcode," +
                "product.image," +
                Stock.TABLE+"."+Stock.Column.STOCK + "," +
                Stock.TABLE+"."+Stock.Column.ID + "," +

                "CASE WHEN " + Stock.TABLE+"."+Stock.Column.ID +" IS NULL OR " + Stock.TABLE+"."+Stock.Column.ID +" = 0 THEN 0 ELSE 1 END"+
                " AS stockstatus" +

                " FROM product" +
                " INNER JOIN " + Stock.TABLE +
                " ON product.productid="+Stock.TABLE+"."+Stock.Column.PRODUCTID +
                " AND " + Stock.TABLE+"."+Stock.Column.WAREHOUSEID + "=" + warehouseid +
                " ORDER BY stockstatus DESC,product.id ASC" ;

        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery(sql, null);

        if (c!=null)
        {
            c.moveToFirst();
        }

        int i=1;
        while (!c.isAfterLast())
        {
            ProductModel product=new ProductModel();
            product.no=i;
            product.id=c.getInt(1);
            product.code=c.getString(2);
            product.name=c.getString(3);
            product.barcode=c.getString(4);

            try {
                product.imagepath=c.getString(5);
            }
            catch (Exception e)
            {
                product.imagepath="";
            }

            product.stock=c.getDouble(6);

            c.getInt(7);

            int status = c.getInt(8);

            if (status==0)
            {
                product.havestock=false;
            }
            else
            {
                product.havestock=true;
            }

            product.havelogo=false;
            productlist.add(product);
            i++;
            c.moveToNext();
        }

        c.close();
        db.close();

        return productlist;
    }

    /**
     * Lists products whose code or name contains the trimmed search text. It uses the same join,
     * column positions, ordering and havestock rule as getProductList. The WHERE tests only
     * product columns, so products without stock still match. Example: "  ab " becomes "%ab%".
     */
    public ArrayList<ProductModel> searchgetProductList(int warehouseid,String searchcode)
    {
        // Trim is called directly, so searchcode must not be null.
        searchcode=searchcode.trim();

        ArrayList<ProductModel> productlist=new ArrayList<ProductModel>();

        String mWClause = "product.code LIKE ? "+
                " OR " +
                "product.name LIKE ? ";

        String mSelectionArgs[] = {"%"+searchcode+"%", "%"+searchcode+"%"};

        String sql="SELECT " +
                "product.id," +
                "product.productid," +
                "product.code," +
                "product.name," +
                "product.barcode," +
                "product.image," +
                Stock.TABLE+"."+Stock.Column.STOCK + "," +
                Stock.TABLE+"."+Stock.Column.ID + "," +

                "CASE WHEN " + Stock.TABLE+"."+Stock.Column.ID +" IS NULL OR " + Stock.TABLE+"."+Stock.Column.ID +" = 0 THEN 0 ELSE 1 END"+
                " AS stockstatus" +

                " FROM product" +
                " LEFT JOIN " + Stock.TABLE +
                " ON product.productid="+Stock.TABLE+"."+Stock.Column.PRODUCTID +
                " AND " + Stock.TABLE+"."+Stock.Column.WAREHOUSEID + "=" + warehouseid +
                " WHERE " + mWClause +
                " ORDER BY stockstatus DESC,product.id ASC" ;

        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery(sql, mSelectionArgs);

        if (c!=null)
        {
            c.moveToFirst();
        }

        int i=1;
        while (!c.isAfterLast())
        {
            ProductModel product=new ProductModel();
            product.no=i;
            product.id=c.getInt(1);
            product.code=c.getString(2);
            product.name=c.getString(3);
            product.barcode=c.getString(4);

            try {
                product.imagepath=c.getString(5);
            }
            catch (Exception e)
            {
                product.imagepath="";
            }

            product.stock=c.getDouble(6);

            c.getInt(7);

            int status = c.getInt(8);

            if (status==0)
            {
                product.havestock=false;
            }
            else
            {
                product.havestock=true;
            }

            product.havelogo=false;
            productlist.add(product);
            i++;
            c.moveToNext();
        }

        c.close();
        db.close();

        return productlist;
    }


    /**
     * Matches product.barcode with LIKE and no added %, so the whole barcode must match. LIKE
     * still ignores ASCII case, and any % or _ in the text act as wildcards. Example: " 885001 "
     * is trimmed to "885001" and matches that barcode only. The join, ordering and mapping are the
     * same as getProductList.
     */
    public ArrayList<ProductModel> searchgetProductListByBarcode(int warehouseid,String searchbarcode)
    {
        searchbarcode=searchbarcode.trim();

        ArrayList<ProductModel> productlist=new ArrayList<ProductModel>();

        String mWClause = "product.barcode LIKE ? ";

        // The trimmed text is passed as a bound argument, so searchbarcode must not be null.
        String mSelectionArgs[] = {""+searchbarcode};

        String sql="SELECT " +
                "product.id," +
                "product.productid," +
                "product.code," +
                "product.name," +
                "product.barcode," +
                "product.image," +
                Stock.TABLE+"."+Stock.Column.STOCK + "," +
                Stock.TABLE+"."+Stock.Column.ID + "," +

                "CASE WHEN " + Stock.TABLE+"."+Stock.Column.ID +" IS NULL OR " + Stock.TABLE+"."+Stock.Column.ID +" = 0 THEN 0 ELSE 1 END"+
                " AS stockstatus" +

                " FROM product" +
                " LEFT JOIN " + Stock.TABLE +
                " ON product.productid="+Stock.TABLE+"."+Stock.Column.PRODUCTID +
                " AND " + Stock.TABLE+"."+Stock.Column.WAREHOUSEID + "=" + warehouseid +
                " WHERE " + mWClause +
                " ORDER BY stockstatus DESC,product.id ASC" ;

        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery(sql, mSelectionArgs);

        if (c!=null)
        {
            c.moveToFirst();
        }

        int i=1;
        while (!c.isAfterLast())
        {
            ProductModel product=new ProductModel();
            product.no=i;
            product.id=c.getInt(1);
            product.code=c.getString(2);
            product.name=c.getString(3);
            product.barcode=c.getString(4);

            try {
                product.imagepath=c.getString(5);
            }
            catch (Exception e)
            {
                product.imagepath="";
            }

            product.stock=c.getDouble(6);

            c.getInt(7);

            int status = c.getInt(8);

            if (status==0)
            {
                product.havestock=false;
            }
            else
            {
                product.havestock=true;
            }

            product.havelogo=false;
            productlist.add(product);
            i++;
            c.moveToNext();
        }

        c.close();
        db.close();

        return productlist;
    }


    /**
     * Counts the stock rows for one warehouse. With one row per product, that equals the number of
     * products with stock there.
     */
    public int getStockCount(int warehouseid)
    {
        String stockQuery = "SELECT " +
                "COUNT(" + Stock.TABLE +"."+ Stock.Column.ID+ ")" +
                " FROM " + Stock.TABLE +
                " WHERE " + Stock.TABLE+"."+Stock.Column.WAREHOUSEID + " = " + warehouseid;

        SQLiteDatabase stockdatabase = this.getWritableDatabase();
        Cursor stockcursor= stockdatabase.rawQuery(stockQuery,null);

        if (stockcursor!=null){
            stockcursor.moveToFirst();
        }

        int stockcount =0;

        // COUNT always returns exactly one row, holding 0 when nothing matches. This check only
        // guards an empty cursor.
        if (!stockcursor.isAfterLast()){
            stockcount = stockcursor.getInt(0);
        }

        stockcursor.close();
        stockdatabase.close();
        return stockcount;
    }


    //-------------------------------------------------SYNC METHOD------------------------------------------------------------//

    public void InsertWarehouse(ArrayList<WarehouseModel> warehouseArr)
    {
        // Inserts each warehouse as a new row, without a transaction or a duplicate check. Passing
        // the same list twice stores every warehouse twice, which clearing with ClearWarehouse
        // first avoids. image starts as empty text and lastupdatetime as NULL until the update
        // methods set them.
        SQLiteDatabase db=this.getWritableDatabase();

        for (int i=0; i< warehouseArr.size(); i++)
        {
            WarehouseModel warehouse= warehouseArr.get(i);
            ContentValues values = new ContentValues();
            values.put(Warehouse.Column.WAREHOUSEID, warehouse.id);
            values.put(Warehouse.Column.CODE, warehouse.code);
            values.put(Warehouse.Column.NAME, warehouse.name);
            values.put(Warehouse.Column.IMAGE, "");
            db.insert(Warehouse.TABLE, null, values);

        }

        db.close();
    }


    /**
     * Stores the time as text on every row whose server warehouseid matches; getWarehouseList
     * parses it back into a long. When no row matches, nothing changes.
     */
    public void updateWarehouseLastUpdate(int warehouseid,long lastupdate)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Warehouse.Column.LASTUPDATE, ""+lastupdate);
        db.update(Warehouse.TABLE, values, "" + Warehouse.Column.WAREHOUSEID + "=" + warehouseid , null);

        db.close();
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 and stores it as Base64 text in the image
     * column of the matching warehouse. image must not be null.
     */
    public void updateWarehousePicture(int warehouseid, Bitmap image)
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte [] ba = bao.toByteArray();
        String byteimage = Base64.encodeToString(ba, Base64.DEFAULT);

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Warehouse.Column.IMAGE, ""+byteimage);
        db.update(Warehouse.TABLE, values, "" + Warehouse.Column.WAREHOUSEID + "=" + warehouseid , null);

        db.close();
    }


    /**
     * Appends one product row per model inside a single transaction, so the list is committed as a
     * whole. The model's id goes into productid and its imagepath into image. Existing rows are
     * not replaced.
     */
    public void InsertProductList(ArrayList<ProductModel> productArr)
    {
        SQLiteDatabase db=this.getWritableDatabase();

        db.beginTransaction();
        try {

            for (int i=0; i< productArr.size(); i++)
            {
                ProductModel product= productArr.get(i);
                ContentValues values = new ContentValues();
                values.put("productid", product.id);
                values.put("code", product.code);
                values.put("name", product.name);
                values.put("barcode", product.barcode);
                values.put("image", product.imagepath);
                db.insert("product", null, values);
            }

            // This line is reached only after the whole loop ran. endTransaction in the finally
            // block commits the batch, or rolls every row back if the loop threw first.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        db.close();
    }


    /**
     * Uses the same JPEG and Base64 encoding as updateWarehousePicture, applied to product rows
     * with a matching productid.
     */
    public void updateProductPicture(int productid, Bitmap image)
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte [] ba = bao.toByteArray();
        String byteimage = Base64.encodeToString(ba, Base64.DEFAULT);

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image", ""+byteimage);
        db.update("product", values, "productid=" + productid , null);

        db.close();
    }


    /**
     * Writes one stock row per product for this warehouse in one transaction, keyed on the model's
     * id, which holds the server product id.
     */
    public void InsertStock(ArrayList<ProductModel> productArr,int warehouseid)
    {
        SQLiteDatabase db=this.getWritableDatabase();

        db.beginTransaction();
        try{
            for (int i=0; i<productArr.size(); i++)
            {
                ProductModel product =productArr.get(i);

                // Deleting the old row first keeps at most one row per warehouse and product. A
                // product listed twice ends with its last stock value.
                db.execSQL("DELETE FROM "+Stock.TABLE+" WHERE " + Stock.Column.WAREHOUSEID + "=" + warehouseid + " AND " + Stock.Column.PRODUCTID + "=" + product.id);

                // The values are quoted as text, but the INTEGER and DOUBLE column affinities
                // store them as numbers. Example: id 42, warehouse 7 and stock 12.5 become VALUES
                // ('42','7','12.5').
                db.execSQL("INSERT INTO " + Stock.TABLE + "(" + Stock.Column.PRODUCTID + "," + Stock.Column.WAREHOUSEID + "," + Stock.Column.STOCK + ") " +
                        " VALUES ('" + product.id + "','" +
                        warehouseid + "','" +
                        product.stock + "')");
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        db.close();
    }



    //------------------------------------------------------CLEARING METHOD----------------------------------------------------------------//

    public void ClearWarehouse()
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Removes every warehouse row but leaves their stock rows in place.
        db.execSQL("DELETE FROM "+ Warehouse.TABLE);
        db.close();
    }

    public void ClearProductList()
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Stock rows are kept. They join again to products inserted later with the same productid.
        db.execSQL("DELETE FROM product");
        db.close();
    }

    public void ClearStock(int warehouseid)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Runs the same statement as ClearWarehouseStock.
        db.execSQL("DELETE FROM "+Stock.TABLE+" WHERE " + Stock.Column.WAREHOUSEID + "=" + warehouseid);
        db.close();
    }

    public void ClearProductStock(int warehouseid,int productid)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Removes one product's stock row. That product then reads havestock false and drops out
        // of getStockList.
        db.execSQL("DELETE FROM "+Stock.TABLE+" WHERE " + Stock.Column.WAREHOUSEID + "=" + warehouseid + " AND " + Stock.Column.PRODUCTID + "=" + productid);
        db.close();
    }


    public void ClearWarehouseStock(int warehouseid)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Deletes every stock row of one warehouse, so getStockCount for it returns 0.
        db.execSQL("DELETE FROM "+Stock.TABLE+" WHERE " + Stock.Column.WAREHOUSEID + "=" + warehouseid );
        db.close();
    }

    public void ClearAllStock()
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Removes stock rows for all warehouses; products and warehouses stay.
        db.execSQL("DELETE FROM "+Stock.TABLE);
        db.close();
    }

}
