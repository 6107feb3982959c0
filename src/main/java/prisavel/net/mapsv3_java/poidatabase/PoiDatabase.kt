/*
 * Provides one Room database holding the Poi and WikivoyageArticleEn entities, built on first
 * request from a bundled asset and exposed through two DAOs. getDatabase caches the instance in a
 * volatile field, so later callers skip the lock. MapsApplication reaches it through its lazy
 * poiDatabase.
 */
package prisavel.net.mapsv3_java.poidatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Poi::class, WikivoyageArticleEn::class],
    version = 2,
    exportSchema = true,
    autoMigrations = []
)
abstract class PoiDatabase : RoomDatabase() {
    abstract fun poiDao(): PoiDao
    abstract fun wikivoyageArticleDao(): WikivoyageArticleEnDao
    companion object {
        @Volatile
        private var INSTANCE: PoiDatabase? = null

        fun getDatabase(context: Context): PoiDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            // INSTANCE is read again under the lock, so two threads that both saw null build one
            // database.
            synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context,
                    PoiDatabase::class.java,
                    "poi_database"
                )
                    .createFromAsset("map-gh/poi_database_template_2.db")
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
