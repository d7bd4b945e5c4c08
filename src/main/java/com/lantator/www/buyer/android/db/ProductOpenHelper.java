/*
 * Creates and opens the local SQLite database product.db at schema version 1, holding one cart
 * table, product_list, with one row per sale product. SQLiteOpenHelper calls onCreate once, when
 * the database file does not exist yet. It calls onUpgrade only when the version passed to super
 * is higher than the stored one.
 */
package com.lantator.www.buyer.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据表创建
 */

public class ProductOpenHelper extends SQLiteOpenHelper {
    public ProductOpenHelper(Context context){
        //context:上下文
        //name：数据库名
        //factory：游标工厂，null是默认的工厂
        //version：版本
        super(context, "product.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //商品购物车列表表建
        String createProductTable = "CREATE TABLE product_list " +
                "( saleProductId INTEGER UNIQUE " +
                ",brandName VARCHAR " +
                " ,saleProductName VARCHAR " +
                " ,saleProductImageUrl VARCHAR " +
                " ,retailPrice LONG " +
                " ,promotionalPrice LONG " +
                " ,orderPrice LONG " +
                " ,stockNum INTEGER " +
                " ,cartNum INTEGER " +
                " ,saleProductSpec VARCHAR " +
                ")";
        // saleProductId is UNIQUE, so the table rejects a second row with the same id instead of
        // storing a duplicate cart entry.
        db.execSQL(createProductTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
