/*
 * Shows a popup for a temperature range with two text fields for the lower and upper limit, in
 * Celsius or Fahrenheit according to isC. The five-argument constructor reads that flag from a
 * stored preference. makeCenterView fills the fields from the stored min and max through
 * AppUtils.getTem, labels them with the unit and attaches one watcher that trims each field to two
 * decimals. Before submit, a check parses both values and tests their order and the allowed
 * bounds. onSubmit returns both values as the typed strings.
 */
package com.ixnelin.h7.detail.views;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.picker.WheelPicker;
import com.ixnelin.h7.detail.views.picker.popup.ConfirmPopup;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.DialogUtils;

/**
 * 温度上下限区间选择器
 */
public class TemperatureRangePicker extends WheelPicker {

    private EditText etMin;
    private EditText etMax;
    private OnPickListener onPickListener;
    private float mMin;
    private float mMax;
    private boolean isC;

    /**
     * Parameter order is max before min, and allowMax before allowMin.
     */
    public TemperatureRangePicker(final Activity activity, float max, float min, final float allowMax, final float allowMin, boolean isC) {
        super(activity);
        mMax = max;
        mMin = min;
        this.isC = isC;
        setPreSubmitListener(new ConfirmPopup.OnPreSubmmitListener() {
            @Override
            public boolean onPreSubmit() {
                // Checks run in order: either field empty, either field not a number, min above
                // max, then outside allowMin to allowMax. The first one to fail shows its toast
                // and returns false; for example, min 30 with max 20 stops at the order check.
                if(TextUtils.isEmpty(etMin.getText()) || TextUtils.isEmpty(etMax.getText())){
                    DialogUtils.showToast(getContext(), activity.getString( R.string.not_empty_data));
                    return false;
                }
                // Input such as "." or "-" passes the empty check but is no number: refused too.
                float min, max;
                try {
                    min = Float.parseFloat(etMin.getText().toString());
                    max = Float.parseFloat(etMax.getText().toString());
                } catch (NumberFormatException e) {
                    DialogUtils.showToast(getContext(), activity.getString( R.string.pls_enter_fixed_range));
                    return false;
                }
                // Equal limits pass, for example 25 and 25.
                if(min > max){
                    DialogUtils.showToast(getContext(), activity.getString( R.string.max_lessthan_min));
                    return false;
                }
                // The bounds check compares the typed values, which are in the display unit, with
                // allowMin and allowMax, which the caller passes in that unit too.
                if(min < allowMin || max > allowMax){
                    DialogUtils.showToast(getContext(), activity.getString( R.string.pls_enter_fixed_range));

                    return false;
                }
                return true;
            }
        });
    }

    public TemperatureRangePicker(final Activity activity, float max, float min, final float allowMax, final float allowMin) {
        // Reads preference key sp_tem_unit_c, which counts as true when missing.
        this(activity, max, min, allowMax, allowMin, H7Application.getInstance().mSp.getBoolean("sp_tem_unit_c", true));
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    @Override
    protected void onSubmit() {
        // Values go out as unparsed strings, and the listener must be set before submit.
        onPickListener.onPicked(etMin.getText().toString(), etMax.getText().toString());
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        View inflate = View.inflate(getContext(), R.layout.view_temperature_range_edit, null);
        etMin = (EditText) inflate.findViewById(R.id.et_min);
        etMax = (EditText) inflate.findViewById(R.id.et_max);
        etMin.setText("" + AppUtils.getTem(mMin, isC));
        etMax.setText("" + AppUtils.getTem(mMax, isC));
        // Both fields share one watcher, which works on the Editable it is given and so needs no
        // field reference.
        etMin.addTextChangedListener(mTextWatcher);
        etMax.addTextChangedListener(mTextWatcher);
        TextView tvUnit1 = (TextView) inflate.findViewById(R.id.tv_unit_1);
        TextView tvUnit2 = (TextView) inflate.findViewById(R.id.tv_unit_2);
        tvUnit1.setText(AppUtils.getTemUnit(isC)+" ~  ");
        tvUnit2.setText(AppUtils.getTemUnit(isC));
        return inflate;
    }

    /**
     * 控制输入框精度的方法，只允许保留小数点后两位
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String str = s.toString();
            int dotPosition = str.indexOf(".");

            //没有点，或者点在第一位
            if(dotPosition <= 0){
                // A leading dot, as in ".125", is left untrimmed.
                return;
            }
            //小数位超过2位时删除多出的一位
            if(str.length() - dotPosition - 1 > 2){
                // Removes only the digit at dotPosition + 3, and the deletion fires this watcher
                // again. For example, "12.3456" has its dot at 2 and four decimals, so it becomes
                // "12.346" and then "12.34", where the check stops.
                s.delete(dotPosition + 3, dotPosition + 4);
            }
        }
    };

    public interface OnPickListener {
        void onPicked(String min, String max);
    }
}
