/*
 * Shows a wheel-picker popup whose centre is one text field limited to maxLength letters and
 * digits. makeCenterView builds the field from the starting text, and showAfter focuses it and
 * forces the soft keyboard open. The pre-submit check returns false with a toast when the field is
 * empty, and onSubmit hides the keyboard and hands the text to the listener. The field exists only
 * after makeCenterView, which the other three depend on.
 */
package com.ixnelin.h7.detail.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.picker.WheelPicker;
import com.ixnelin.h7.detail.views.picker.popup.ConfirmPopup;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LogUtil;

public class EditTextPicker extends WheelPicker {

    /**
     * Must be set before submit, since onSubmit calls it with no null check.
     */
    private OnPickListener onPickListener;
    private EditText et;
    private String text;
    private int maxLength;
    private Activity mActivity;

    public interface OnPickListener {
        void onPicked(String value);
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    public EditTextPicker(final Activity activity, String text, int maxLength) {
        super(activity);
        mActivity = activity;
        this.text = text;
        this.maxLength = maxLength;
        setPreSubmitListener(new ConfirmPopup.OnPreSubmmitListener() {
            @Override
            public boolean onPreSubmit() {
                if(TextUtils.isEmpty(et.getText())){
                    DialogUtils.showToast(activity, activity.getString( R.string.not_empty_data));
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void onSubmit() {
        InputMethodManager manager = ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides the keyboard through the field's window token before the listener runs.
        manager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        onPickListener.onPicked(et.getText().toString());
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        View inflate = View.inflate(getContext(), R.layout.view_edittext, null);
        et = (EditText) inflate.findViewById(R.id.et);
        et.setText(""+text);
        // LengthFilter cuts typed or pasted input at maxLength characters.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Accepts only ASCII letters and digits; the input type reported to the keyboard is the
        // password variation.
        et.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890".toCharArray();
            }
        });
        return inflate;
    }

    @Override
    protected void showAfter() {
        super.showAfter();
        // The field takes focus before showSoftInput, which is aimed at this field.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        LogUtil.logE("之后。。。");
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }
}
