/*
 * Room database holding menuTbl and itemMenuTable at schema version 2, giving out its two DAOs
 * through one instance built lazily.
 */
package com.rensadex.daicook.models

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [MenuDetail::class, ItemMenu::class], version = 2)
abstract class RoomSingleton: RoomDatabase() {
    abstract fun menuDao(): MenuDao
    abstract fun menuItemDao(): MenuItemDao

    companion object {
        private var instance: RoomSingleton? = null

        /**
         * The first call builds the database from its context; later calls return the cached
         * instance and ignore their context.
         */
        fun getInstance(context: Context): RoomSingleton {
            if(instance == null)
                instance =
                    Room.databaseBuilder(
                        context,
                        RoomSingleton::class.java,
                        "cookingreminderdb"
                    ).build()
            return instance as RoomSingleton
        }
    }

}
