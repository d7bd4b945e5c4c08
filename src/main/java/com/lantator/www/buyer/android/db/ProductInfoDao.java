/*
 * Keeps cart SaleProducts in the SQLite table product_list, one row per saleProductId. Each public
 * method opens a writable database through ProductOpenHelper, runs one operation and closes it in
 * a finally block, so no connection outlives a call even when the operation throws. Writes store
 * ten columns, but query reads back only the id, counts, name and prices; fields such as image URL
 * or brand are not read back.
 */
package com.lantator.www.buyer.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.bean.SaleProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品数据表(product_list)的操作类
 * The database is opened on the current BuyerApp for each call and closed after it.
 */
public class ProductInfoDao {
    private static final String TABLE = "product_list";

    /**
     * Makes a new helper on the application instance for every call; nothing is cached between
     * calls.
     */
    private SQLiteDatabase open() {
        return new ProductOpenHelper(BuyerApp.getInstance()).getWritableDatabase();
    }

    /**
     * 保存商品，已存在的同ID商品被替换(saleProductId UNIQUE)
     */
    public void saveDataToSqlite(SaleProduct saleProduct) {
        SQLiteDatabase db = open();
        try {
            // CONFLICT_REPLACE makes SQLite delete the old row with the same unique key before
            // inserting, so saving a product again overwrites it instead of failing.
            db.insertWithOnConflict(TABLE, null, toValues(saleProduct), SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * 批量保存商品
     */
    public void insert(List<SaleProduct> saleProducts) {
        // A null list does nothing; an empty list opens the database, commits an empty transaction
        // and closes it.
        if (saleProducts == null) {
            return;
        }
        SQLiteDatabase db = open();
        try {
            // All inserts share one transaction. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every row back.
            db.beginTransaction();
            for (SaleProduct saleProduct : saleProducts) {
                db.insertWithOnConflict(TABLE, null, toValues(saleProduct), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 查询全部商品，无数据时为空列表
     */
    public List<SaleProduct> query() {
        List<SaleProduct> products = new ArrayList<>();
        SQLiteDatabase db = open();
        Cursor cursor = null;
        try {
            // The cursor indexes 0 to 6 used below follow this column order, so the two must
            // change together.
            cursor = db.query(TABLE, new String[]{"saleProductId", "cartNum", "saleProductName",
                    "orderPrice", "promotionalPrice", "retailPrice", "stockNum"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SaleProduct product = new SaleProduct(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        getLong(cursor, 3), getLong(cursor, 4), getLong(cursor, 5));
                // A NULL stockNum stays null, which ProductAdapter treats as no stock limit.
                product.setStockNum(cursor.isNull(6) ? null : cursor.getInt(6));
                products.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return products;
    }

    /**
     * 清空数据表
     */
    public void cleanrTable() {
        SQLiteDatabase db = open();
        try {
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }

    /**
     * Checks isNull first, so a NULL price reads as null rather than 0.
     */
    private static Long getLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static ContentValues toValues(SaleProduct saleProduct) {
        ContentValues values = new ContentValues();
        values.put("saleProductId", saleProduct.getSaleProductId());
        values.put("brandName", saleProduct.getBrandName());
        values.put("saleProductName", saleProduct.getSaleProductName());
        values.put("saleProductImageUrl", saleProduct.getSaleProductImageUrl());
        values.put("retailPrice", saleProduct.getRetailPrice());
        values.put("promotionalPrice", saleProduct.getPromotionalPrice());
        values.put("orderPrice", saleProduct.getOrderPrice());
        values.put("stockNum", saleProduct.getStockNum());
        values.put("cartNum", saleProduct.getCartNum());
        values.put("saleProductSpec", saleProduct.getSaleProductSpec());
        return values;
    }
}
