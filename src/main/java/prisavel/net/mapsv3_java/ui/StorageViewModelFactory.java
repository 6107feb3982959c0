/*
 * Builds StorageViewModel instances for a ViewModelProvider, passing them the context given to
 * this factory.
 */
package prisavel.net.mapsv3_java.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class StorageViewModelFactory implements ViewModelProvider.Factory {
    Context mContext;

    public StorageViewModelFactory(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any other requested class is rejected with IllegalArgumentException, so this factory
        // serves only StorageViewModel.
        if (modelClass.isAssignableFrom(StorageViewModel.class)) {
            return (T) new StorageViewModel(mContext);
        }
        throw new IllegalArgumentException("Unknown ViewModel Class");
    }
}
