/*
 * Slides up a panel where the user types a device id. On confirm it returns the id to the caller
 * with result code 0 under "extra_device_id"; back closes without a result. finish is overridden
 * so the panel slides out first, and the activity really finishes only when that animation ends.
 */
package com.ixnelin.h7.devices.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.utils.DialogUtils;

public class ManInputAddActivity extends BaseActivity {
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.et_device_id)
    EditText etDeviceId;

    @Override
    protected void init() {
        setContentView(R.layout.activity_man_input_add);
        ButterKnife.bind(this);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        rlContent.startAnimation(animation);
    }

    @OnClick({R.id.tv_add_device, R.id.im_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_add_device:
                // Text of only spaces counts as empty, and the trimmed text is what gets
                // returned.
                if (TextUtils.isEmpty(etDeviceId.getText().toString().trim())) {
                    DialogUtils.showToast(mContext, R.string.pls_input_device_id);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("extra_device_id",etDeviceId.getText().toString().trim());
                setResult(0,intent);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Goes through super, because calling finish here would start the slide-out again.
                ManInputAddActivity.super.finish();
                // No enter animation for the screen below, and a fast exit animation for this one.
                overridePendingTransition(0, R.anim.activity_fast_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlContent.startAnimation(animation);
    }
}
