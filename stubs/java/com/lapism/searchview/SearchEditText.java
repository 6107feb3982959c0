// Stand-in for com.lapism.searchview (not served by any registry): a small working replacement
// written from the app's callers.
package com.lapism.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * The input field of SearchView: a single line whose keyboard action key is "search".
 */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(@NonNull Context context) {
        super(context);
        init();
    }

    public SearchEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
