package com.ixnelin.h7.setting.activitys;

import android.view.View;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;

/**
 * Message center: the app keeps no push messages, so it says there are none.
 */
public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void init() {
        setContentView(R.layout.activity_message_center);
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
