/*
 * Shows the app's version and closes when the back icon is tapped.
 */
package com.ixnelin.h7.setting.activitys;

import android.view.View;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.utils.AppUtils;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void init() {
        // The version text is the about_version label plus the installed version name, or the
        // label alone when the package info can't be found.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version) + AppUtils.getAppVersion(mContext));
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
