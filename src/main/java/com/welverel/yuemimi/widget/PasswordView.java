/*
 * An EditText set up in its constructor for hidden digits only, capped at six characters, with
 * calls to read and clear it and a fixed dark colour scheme.
 */
package com.welverel.yuemimi.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of the six-digit wallet password.
 */
public class PasswordView extends EditText {

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter drops typing beyond six characters, so WalletPassDialog's length check sees
        // six at most.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    public String getPassword() {
        return getText().toString();
    }

    public void clear() {
        setText("");
    }

    public void setNightMode() {
        setTextColor(Color.parseColor("#AAAAAA"));
        setBackgroundColor(Color.parseColor("#333333"));
    }
}
