// Stand-in for com.lapism.searchview (not served by any registry): a small working replacement
// written from the app's callers.
package com.lapism.searchview;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import prisavel.net.mapsv3_java.databinding.SearchViewBinding;

/**
 * A search field in a card with a result list below it. Focusing the field opens the view (the
 * results and the shadow are shown); close or the back arrow closes it again. Typing reports each
 * change and the keyboard's search key submits the text.
 */
public class SearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    private final SearchViewBinding binding;

    private OnQueryTextListener onQueryTextListener;
    private OnOpenCloseListener onOpenCloseListener;
    private OnMenuClickListener onMenuClickListener;

    private boolean isOpen = false;
    // True while setText changes the field, so the change is not reported as typing.
    private boolean isSettingText = false;

    public SearchView(@NonNull Context context) {
        this(context, null);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = SearchViewBinding.inflate(LayoutInflater.from(context), this);

        binding.recyclerViewResult.setLayoutManager(new LinearLayoutManager(context));

        SearchEditText input = binding.searchEditTextInput;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isSettingText && onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            submit(getCurrentText());
            return true;
        });
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                open();
            }
        });
        // A tap on a field that kept its focus after close would not change focus, so it opens
        // the view here.
        input.setOnClickListener(v -> open());

        binding.imageViewArrowBack.setOnClickListener(v -> {
            if (isOpen) {
                close(true);
            } else if (onMenuClickListener != null) {
                onMenuClickListener.onMenuClick();
            }
        });
        // Emptying the field is a text change like typing, so it is reported to the listener.
        binding.imageViewClear.setOnClickListener(v -> input.setText(""));
    }

    // The version, its margins and the animation duration have no visible meaning in this
    // replacement, which has one look and does not animate.
    public void setVersion(int version) {
    }

    public void setVersionMargins(int versionMargins) {
    }

    public void setAnimationDuration(long animationDuration) {
    }

    /**
     * Size in sp, as TextView.setTextSize(float).
     */
    public void setTextSize(float size) {
        binding.searchEditTextInput.setTextSize(size);
    }

    public void setHint(CharSequence hint) {
        binding.searchEditTextInput.setHint(hint);
    }

    public void setDivider(boolean divider) {
        binding.viewDivider.setVisibility(divider ? VISIBLE : GONE);
    }

    /**
     * Colour of the shadow shown behind the card while the view is open.
     */
    public void setShadowColor(int color) {
        binding.viewShadow.setBackgroundColor(color);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        binding.recyclerViewResult.setAdapter(adapter);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        onOpenCloseListener = listener;
    }

    /**
     * Called when the back arrow is clicked while the view is closed.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    /**
     * Submits the text as a query; the field itself is left unchanged (use setText for that).
     */
    public void setQuery(CharSequence query) {
        submit(query == null ? "" : query.toString());
    }

    /**
     * Shows the text in the field without reporting it as a text change.
     */
    public void setText(CharSequence text) {
        isSettingText = true;
        try {
            binding.searchEditTextInput.setText(text);
            binding.searchEditTextInput.setSelection(binding.searchEditTextInput.length());
        } finally {
            isSettingText = false;
        }
    }

    /**
     * Hides the results and the shadow and takes the focus and keyboard away from the field.
     * onClose follows only when the view was open. No animation is done, whatever animate says.
     */
    public void close(boolean animate) {
        binding.recyclerViewResult.setVisibility(GONE);
        binding.viewShadow.setVisibility(GONE);

        // Outside touch mode, clearFocus hands the focus to the first focusable view of the
        // window, which may be this field again and would reopen the view; blocking the
        // descendants for that moment prevents it.
        int focusability = getDescendantFocusability();
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        binding.searchEditTextInput.clearFocus();
        setDescendantFocusability(focusability);
        hideKeyboard();

        if (isOpen) {
            isOpen = false;
            if (onOpenCloseListener != null) {
                // Told once the close is done, after the caller's current work (a row click reads
                // state that onClose changes).
                post(onOpenCloseListener::onClose);
            }
        }
    }

    private void open() {
        binding.recyclerViewResult.setVisibility(VISIBLE);
        binding.viewShadow.setVisibility(VISIBLE);
        if (!isOpen) {
            isOpen = true;
            if (onOpenCloseListener != null) {
                onOpenCloseListener.onOpen();
            }
        }
    }

    private void submit(String query) {
        if (onQueryTextListener != null) {
            onQueryTextListener.onQueryTextSubmit(query);
        }
    }

    private String getCurrentText() {
        Editable text = binding.searchEditTextInput.getText();
        return text == null ? "" : text.toString();
    }

    private void hideKeyboard() {
        IBinder token = getWindowToken();
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (token != null && imm != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
