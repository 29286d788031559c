/*
 * Room DAO over itemMenuTable that lists all ItemMenu rows or those matching a menu_id and
 * categoryName, inserts or replaces them, deletes by primary key and renames one row.
 */
package com.rensadex.daicook.models

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MenuItemDao {
    @Query("SELECT * FROM itemMenuTable")
    fun all(): List<ItemMenu>

    @Query("SELECT * FROM itemMenuTable WHERE menu_id LIKE :menuId AND categoryName LIKE :categoryName")
    fun allMenuItems(menuId: Int, categoryName: String): List<ItemMenu>

    /**
     * Same filter as allMenuItems, but yields only the title column, one string per matching row,
     * or an empty list when none match.
     */
    @Query("SELECT title FROM itemMenuTable WHERE menu_id LIKE :menuId AND categoryName LIKE :categoryName")
    fun getTitle(menuId: Int, categoryName: String): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(menu: ItemMenu): Long

    @Delete
    fun deleteItem(menu: ItemMenu): Int

    /**
     * Changes only the title and returns the number of rows affected.
     */
    @Query("UPDATE itemMenuTable SET title = :itemName WHERE id LIKE :id")
    fun updateItem(id: Int, itemName: String): Int
}
