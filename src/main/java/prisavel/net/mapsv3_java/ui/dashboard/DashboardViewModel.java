/*
 * Exposes a fixed text as read-only LiveData, set once in the constructor.
 */
package prisavel.net.mapsv3_java.ui.dashboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    /**
     * Returns the mutable field typed as LiveData, so observers get no setter through this type.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
