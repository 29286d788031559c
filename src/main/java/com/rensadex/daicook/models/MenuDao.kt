/*
 * Room DAO over menuTbl that reads MenuDetail rows filtered by day name, and optionally by
 * categoryName, inserts or replaces rows, deletes them by primary key and rewrites chosen columns
 * of one row.
 */
package com.rensadex.daicook.models

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MenuDao {
    @Query("SELECT * FROM menuTbl WHERE day_name LIKE :dayName") //LIKE != => value is case-insensitive
    fun allItems(dayName: String): List<MenuDetail>

    @Query("SELECT * FROM menuTbl WHERE day_name LIKE :dayName AND categoryName LIKE :categoryName") //LIKE != => value is case-insensitive
    fun allMenuItems(dayName: String, categoryName: String): List<MenuDetail>

    /**
     * When the primary key clashes, the existing row is replaced; the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(menu: MenuDetail): Long

    @Delete
    fun deleteItem(menu: MenuDetail)

    /**
     * Rewrites title, details, date and time of the row whose id matches and returns how many rows
     * changed, so 0 means no row matched.
     */
    @Query("UPDATE menuTbl SET title = :itemName," +
            "details = :detail," +
            "date = :date," +
            "time = :time " +
            "WHERE id LIKE :id")
    fun updateItem(id: Int, itemName: String, detail: String, date: String, time: String): Int

    /**
     * Moves a row to another category and day, leaving its text fields as they are; menuId is
     * matched against the id column, not menu_id.
     */
    @Query("UPDATE menuTbl SET categoryName = :categoryName," +
            "day_name = :dayName " +
            "WHERE id LIKE :menuId")
    fun updateRecord(categoryName: String, dayName: String, menuId: Int): Int
}
