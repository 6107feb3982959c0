package prisavel.net.mapsv3_java;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background work may throw: subclasses implement saveDoInBackground, and what
 * it threw is kept, so hasError() tells in onPostExecute whether the work failed.
 */
public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
    private Throwable error;

    protected abstract C saveDoInBackground(A... params) throws Exception;

    @Override
    protected C doInBackground(A... params) {
        try {
            return saveDoInBackground(params);
        } catch (Throwable t) {
            error = t;
            return null;
        }
    }

    public boolean hasError() {
        return error != null;
    }
}
