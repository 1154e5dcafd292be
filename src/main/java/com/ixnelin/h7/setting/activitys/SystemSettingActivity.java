/*
 * Lets the user choose the temperature unit and saves the choice. init reads the boolean
 * "sp_tem_unit_c" from mSp, where the default true means Celsius, and checks the matching radio
 * button. Only after that does it attach a listener that writes each new choice back. The back
 * button finishes the activity.
 */
package com.ixnelin.h7.setting.activitys;

import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;

/**
 * 系统参数设置
 */
public class SystemSettingActivity extends BaseActivity {

    @BindView(R.id.rg_tem_unit)
    RadioGroup rgTemUnit;

    @Override
    protected void init() {
            setContentView(R.layout.activity_system_setting);
            // Binding must come before rgTemUnit is touched, or the field is still null.
            ButterKnife.bind(this);
            //初始化温度单位
            if (mSp.getBoolean("sp_tem_unit_c", true)) {
                //当前设置温度单位为C
                rgTemUnit.check(R.id.rb_tem_unit_c);
            } else {
                //当前设置温度单位为F
                rgTemUnit.check(R.id.rb_tem_unit_f);
            }
            //切换温度单位
            rgTemUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // The listener is attached after the initial check, so restoring the stored value
                // does not cause a write.
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any id other than the Celsius button stores false, including the -1 that
                    // RadioGroup passes when the selection is cleared.
                    if (checkedId == R.id.rb_tem_unit_c) {
                        //当前设置温度单位为C
                        mSp.edit().putBoolean("sp_tem_unit_c", true).commit();
                    } else {
                        //当前设置温度单位为F
                        mSp.edit().putBoolean("sp_tem_unit_c", false).commit();
                    }
                }
            });
    }

    /**
     * 返回
     */
    @OnClick(R.id.im_back)
    public void onViewClicked() {
        finish();
    }
}
