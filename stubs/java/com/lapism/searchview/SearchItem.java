// Stand-in for com.lapism.searchview (not served by any registry): a small working replacement
// written from the app's callers.
package com.lapism.searchview;

/**
 * One suggestion row: the text shown, and an optional value handed on when the row is clicked
 * (the app puts a pipe-joined place there).
 */
public class SearchItem {

    private final CharSequence text;
    private final String value;

    public SearchItem(CharSequence text) {
        this(text, null);
    }

    public SearchItem(CharSequence text, String value) {
        this.text = text;
        this.value = value;
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * Null when the item was made without a value.
     */
    public String getValue() {
        return value;
    }
}
