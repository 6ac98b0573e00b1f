package com.selrezo.zallanex.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EditTextExtensionsKt {

    public static final void onTextChange(EditText $this$onTextChange, final h.l.b.l<? super String, h.h_2> listener) {
        $this$onTextChange.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                listener.a(String.valueOf(s));
            }
        });
    }
}
