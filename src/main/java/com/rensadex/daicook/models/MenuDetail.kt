/*
 * Room entity for menuTbl: one menu entry with its day, title, details, and date and time kept as
 * text, plus category, categoryName and menu_id columns.
 */
package com.rensadex.daicook.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * categoryName, not category, is the column that MenuDao filters on and updates.
 */
@Entity(tableName = "menuTbl")
data class MenuDetail(@PrimaryKey var id: Int?,
                      @ColumnInfo(name = "category") var category: String,
                      @ColumnInfo(name = "day_name") var dayName: String,
                      @ColumnInfo(name = "title") var title: String,
                      @ColumnInfo(name = "details") var details: String,
                      @ColumnInfo(name = "date") var date: String,
                      @ColumnInfo(name = "time") var time: String,
                      @ColumnInfo(name = "categoryName") var categoryName: String,
                      @ColumnInfo(name = "menu_id") var menuId: Int
)
