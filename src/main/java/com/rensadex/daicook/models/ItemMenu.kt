/*
 * Room entity for rows of itemMenuTable: a titled item tied to a menu by menu_id and to a category
 * by name.
 */
package com.rensadex.daicook.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "itemMenuTable")
data class ItemMenu(@PrimaryKey var id: Int?,
                    @ColumnInfo(name = "title") var title: String,
                    @ColumnInfo(name = "menu_id") var menuId: Int,
                    @ColumnInfo(name = "categoryName") var categoryName: String
)
