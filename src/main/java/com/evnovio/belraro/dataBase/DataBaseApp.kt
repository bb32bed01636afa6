/*
 * Defines the Room database of LessonDay rows and hands out one lazily built instance through a
 * synchronized accessor. When the database file is first created, a callback seeds lesson days 1
 * to 9 on a background thread. A version 1 database is instead upgraded by a migration that adds
 * days 7 to 9.
 */
package com.evnovio.belraro.dataBase

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.lesson.LessonDao
import app.lesson.LessonDay
import com.evnovio.belraro.gui.extended.ExtApplication
import java.util.concurrent.Executors

@Database(entities = arrayOf(LessonDay::class), version = 2)
abstract class DataBaseApp : RoomDatabase() {

    abstract fun lessonDao(): LessonDao;

    companion object {
        private var instance: DataBaseApp? = null

        /**
         * Synchronized on the companion, so threads that race on the first call still build only
         * one database, and later calls return the cached instance.
         */
        @Synchronized
        fun getInstance(): DataBaseApp {
            if (instance == null) {
                instance = Room.databaseBuilder(ExtApplication.getAppContext(),
                        DataBaseApp::class.java, "database")
                        .addCallback(SeedCallback())
                        .addMigrations(MIGRATION_1_2)
                        .build()
            }
            return instance as DataBaseApp
        }

        class SeedCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Seeding runs on a separate single thread because the callback fires while the
                // database is still being opened. Calling shutdown lets the queued seeder finish
                // and then ends that thread.
                Executors.newSingleThreadScheduledExecutor().apply { execute(LessonDaySeeder); shutdown() }
            }

            // Fills a newly created database with lesson days 1 to 9.
            object LessonDaySeeder : Runnable {
                override fun run() {
                    getInstance().lessonDao().insertLessonDays(
                            Array(9) { i ->
                                LessonDay(i + 1, null)
                            }
                    )
                }
            }
        }

        // Adds lesson days 7 to 9 to databases of version 1.
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The three inserts share one transaction, so they are committed together once
                // setTransactionSuccessful runs before endTransaction.
                database.beginTransaction()
                for (i in 7..9) {
                    var values = ContentValues()
                    values.put("numberOfDay", i)
                    values.putNull("dataSource")
                    values.put("progress", -1)

                    database.insert("lessonDay", SQLiteDatabase.CONFLICT_NONE, values)
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }

        }
    }
}
