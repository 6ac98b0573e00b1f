package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The locality field of the packers-and-movers quote: an autocomplete text view whose suggestions
 * come from the adapter set on it.
 */
public class AutoCompleteTextViewWithRecentSearch extends AppCompatAutoCompleteTextView {

    /**
     * Only the XML-inflation constructor exists, so this view can be inflated from a layout but
     * not built in code.
     */
    public AutoCompleteTextViewWithRecentSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
