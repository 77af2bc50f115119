package com.TalviMex.android.GATE.customviews;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field for the verification code: digits only, at most OTP_LENGTH of them. After every
 * change it hands the current code to the screen that hosts it, when that screen implements
 * OnTextChangedOTP (MBA_OTP and New_OTP_Screen do, and verify once the code is complete).
 */
public class OtpView extends AppCompatEditText {

    /**
     * Length of the codes the server sends.
     */
    public static final int OTP_LENGTH = 4;

    public interface OnTextChangedOTP {
        void getTextChangedOTP(String text);
    }

    private OnTextChangedOTP listener;

    public OtpView(Context context) {
        super(context);
        init(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        // The view may be inflated with a themed wrapper around the activity.
        Context c = context;
        while (!(c instanceof OnTextChangedOTP) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof OnTextChangedOTP) {
            listener = (OnTextChangedOTP) c;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.getTextChangedOTP(s.toString());
                }
            }
        });
    }
}
