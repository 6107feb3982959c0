/*
 * Saves the Application in onCreate so the lazy poiDatabase can open the Room database with it on
 * first access; reading poiDatabase before that throws.
 */
package prisavel.net.mapsv3_java

import android.app.Application
import prisavel.net.mapsv3_java.poidatabase.PoiDatabase

class MapsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        mapsApplication = this
    }

    companion object {
        private lateinit var mapsApplication: MapsApplication

        // for poi database
        val poiDatabase: PoiDatabase by lazy { PoiDatabase.getDatabase(mapsApplication) }
    }
}
