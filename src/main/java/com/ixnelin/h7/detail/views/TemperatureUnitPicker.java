/*
 * Shows a popup with a Celsius and Fahrenheit radio pair. The caller sets isC before the view is
 * built so the matching button starts checked. Each change rewrites isC, and onSubmit passes the
 * current flag to the listener, which must be set first.
 */
package com.ixnelin.h7.detail.views;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.views.picker.WheelPicker;

/**
 * 选择温度单位
 */
public class TemperatureUnitPicker extends WheelPicker {

    private OnPickListener onPickListener;
    public boolean isC;//是否摄氏度

    public TemperatureUnitPicker(BaseActivity context) {
        super(context);
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    @Override
    protected void onSubmit() {
        onPickListener.onPicked(isC);
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        View inflate = View.inflate(getContext(), R.layout.view_select_tem_unit, null);
        RadioGroup rgTemUnit = (RadioGroup) inflate.findViewById(R.id.rg_tem_unit);
        // The first check happens before the listener is attached, so it leaves isC unchanged.
        if(isC){
            rgTemUnit.check(R.id.rb_tem_unit_c);
        }
        else{
            rgTemUnit.check(R.id.rb_tem_unit_f);
        }
        rgTemUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the Celsius button counts as Fahrenheit.
                if(checkedId == R.id.rb_tem_unit_c){
                    isC = true;
                }
                else{
                    isC = false;
                }
            }
        });
        return inflate;
    }

    public interface OnPickListener {
        void onPicked(boolean unit);
    }
}
