/*
 * Runs one parameterised query on the shared database per call and maps each row to a Category,
 * closing the cursor even when reading fails.
 */
package com.brabelio.lib.dao;

import android.database.Cursor;

import com.brabelio.lib.bean.Category;
import com.brabelio.lib.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads app_category.
 */
public class CategoryDao {

    /**
     * The categories under parentId, 0 giving the top level, in their sort order.
     */
    public static List<Category> getCategories(int parentId) {
        // Ordering by sort and then by id keeps categories with equal sort values in a stable
        // order; an unknown parentId gives an empty list.
        Cursor cursor = AppContext.getDatabase().rawQuery(
                "SELECT id, name FROM app_category WHERE parentId = ? ORDER BY sort, id",
                new String[]{String.valueOf(parentId)});
        List<Category> categories = new ArrayList<Category>();
        try {
            while (cursor.moveToNext()) {
                categories.add(new Category(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }
}
