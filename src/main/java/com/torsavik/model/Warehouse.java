/*
 * Names the warehouse table and its columns. DBHelper builds its create, query and update
 * statements from these constants, so the schema and the queries move together when one changes.
 */
package com.torsavik.model;

public class Warehouse {
    public static final String TABLE = "warehouse";

    // Table column names
    public class Column {
        public static final String ID = "id";
        public static final String WAREHOUSEID = "warehouseid";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String LASTUPDATE = "lastupdatetime";
        public static final String IMAGE = "image";
    }
}
