/*
 * An empty ViewModel with no state or methods.
 */
package prisavel.net.mapsv3_java.ui.guides

import androidx.lifecycle.ViewModel

class GuidesViewModel : ViewModel()
