/*
 * Defines a step from schema version 1 to 2 that adds five nullable TEXT columns to poi, so
 * existing rows read them as NULL; the columns match fields declared on Poi.
 */
package prisavel.net.mapsv3_java.poidatabase

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class PoiDatabaseMigrations {
    companion object {

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite adds one column per ALTER TABLE statement, so each column needs its own
                // execSQL call.
                database.execSQL("ALTER TABLE \"poi\" ADD COLUMN \"wikidata\" TEXT")
                database.execSQL("ALTER TABLE \"poi\" ADD COLUMN \"highway\" TEXT")
                database.execSQL("ALTER TABLE \"poi\" ADD COLUMN \"railway\" TEXT")
                database.execSQL("ALTER TABLE \"poi\" ADD COLUMN \"public_transport\" TEXT")
                database.execSQL("ALTER TABLE \"poi\" ADD COLUMN \"bus\" TEXT")
            }
        }
    }
}
