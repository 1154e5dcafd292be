/*
 * Hands network results to subclasses. A receiver for NetUtils.BROCAST_DATA_CALLBACK broadcasts
 * unpacks the result code and serialized result and passes them to onHttpCallback. It is
 * registered only between onResume and onPause, so results broadcast while the screen is paused
 * are not delivered here.
 */
package com.ixnelin.h7.common.acticitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.utils.NetUtils;

/**
 * 联网通知activity
 */

public abstract class BaseNetActivity extends BaseActivity {

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NetUtils.BROCAST_DATA_CALLBACK.equals(action)) {
                // A missing code reads as 0, and a missing model gives a null result.
                int code = intent.getIntExtra(NetUtils.BROCAST_EXTRA_CODE, 0);
                BaseBean result = (BaseBean) intent.getSerializableExtra(NetUtils.BROCAST_EXTRA_MODEL);
                onHttpCallback(code, result);
            }
        }
    };

    @Override
    protected void onResume() {
        IntentFilter iFilter = new IntentFilter(NetUtils.BROCAST_DATA_CALLBACK);
        registerReceiver(mReceiver, iFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, which has already cancelled the auto-hide timer.
        hideLoading();// 防止崩溃
    }

    protected abstract void onHttpCallback(int code, BaseBean result);
}
