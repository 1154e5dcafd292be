/*
 * Base for the app's screens. onCreate caches the context, application and shared preferences
 * before calling the subclass's init, so init can rely on them. One lazily created LoadingDialog
 * serves both progress and plain messages. Each show posts a two-minute auto-hide runnable on
 * mHandler, which hideLoading and onDestroy cancel. The class also reads the per-user device list
 * from preferences, opens Bluetooth settings, sends push register and unregister requests, logs
 * out, and runs an update check on an AsyncTask that compares version strings with compareVersion.
 */
package com.ixnelin.h7.common.acticitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.common.bean.ResultUpdate;
import com.ixnelin.h7.common.views.LoadingDialog;
import com.ixnelin.h7.common.views.UpdateDialog;
import com.ixnelin.h7.common.views.WarnDialog;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基 activity
 */

public abstract class BaseActivity extends FragmentActivity implements DialogInterface.OnDismissListener {

    /**
     * 2 * 60 * 1000 ms = 120000 ms. Each showLoading or showMsg call restarts this timer.
     */
    private static final int DIALOG_TIME_OUT = 2 * 60 * 1000;
    /**
     * Simple name of the runtime subclass; it is also sent as the "from" extra by
     * startActivity(Class).
     */
    public String TAG = this.getClass().getSimpleName();
    public Context mContext;
    public H7Application mApp;
    public SharedPreferences mSp;
    /**
     * 来自 activity
     */
    public String mFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The cast requires the application object to be an H7Application, otherwise
        // ClassCastException is thrown.
        mApp = (H7Application) getApplication();
        mSp = mApp.mSp;
        LogUtil.logTemp(TAG + "  打开：" + TAG);
        init();
    }

    protected abstract void init();

    /**
     * 获取本地 蓝牙设备列表
     */
    public List<BleDevice> getLocalBleDevice() {
        LogUtil.logE("获取本地蓝牙设备");
        // With no current user the key is just "sp_ble_devices". Nothing stored yields a new empty
        // list; otherwise Gson parses the stored JSON array.
        String username = mApp.getCurrentUser() != null ? mApp
                .getCurrentUser().getUsername() : "";
        String json = mSp.getString("sp_ble_devices" + username, "");
        Gson gson = new Gson();
        return TextUtils.isEmpty(json) ? new ArrayList<BleDevice>() : gson.fromJson(json, new TypeToken<List<BleDevice>>() {}.getType());
    }

    //跳转到系统蓝牙设置界面
    public void openBleSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        // Errors from starting settings are only printed, so on failure the user stays on the
        // current screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示连接蓝牙对话框
     */
    public void showBleOpenDialog() {
        // The listener paired with the settings label opens Bluetooth settings; the other one
        // closes this screen.
        new WarnDialog(mContext,
                getString(R.string.connect_failed), getString(R.string.ble_failed_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBleSetting();
                    }
                }, getString(R.string.setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    public void showLoading() {
        showLoading("");
    }

    /**
     * 显示进度加载
     *
     * @param cancelable 是否可取消
     */
    public void showLoading(boolean cancelable) {
        showLoading("", cancelable);
    }

    /**
     * 显示进度加载
     */
    public void showLoading(int msg) {
        showLoading(getString(msg));
    }

    /**
     * 显示进度加载
     *
     * @param msg 文字内容
     */
    public void showLoading(String msg) {
        showLoading(msg, false);
    }

    /**
     * Only changes text on a visible dialog, and does not restart the auto-hide timer.
     */
    public void updateLoading(String msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.setMessage(msg);
        }
    }

    /**
     * 显示进度条
     *
     * @param msg       文字内容
     * @param canCancel 是否可取消
     */
    public void showLoading(String msg, boolean canCancel) {
        // The dialog is created once and then reused by both showLoading and showMsg.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(canCancel);
        mLoadingDialog.setCanceledOnTouchOutside(canCancel);
        // Hiding first dismisses any dialog already shown and cancels its timer, so it comes back
        // with the new settings and a fresh timeout.
        hideLoading();// 先隐藏 再显示
        mLoadingDialog.setOnDismissListener(this);// 设置dialog dismiss后的监听
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.setPbVisbility(View.VISIBLE);// 显示进度条
        mLoadingDialog.show();
        // 移除dialog消失消息
        mHandler.removeCallbacks(hideDialogRunnable);
        // 发送dialog超时消失消息
        mHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT);
    }

    public void showMsg(int msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(true);
        // 提示消息 默认不需要dismiss监听
        mLoadingDialog.setOnDismissListener(null);
        hideLoading();// 先隐藏
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.setPbVisbility(View.GONE);// 隐藏进度条
        mLoadingDialog.show();
        // 移除dialog消失消息
        mHandler.removeCallbacks(hideDialogRunnable);
        // 发送dialog超时消失消息
        mHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT);
    }

    private LoadingDialog mLoadingDialog;// 加载框
    public Handler mHandler = new Handler();

    /**
     * Posted with DIALOG_TIME_OUT, so a dialog nobody hides closes itself after two minutes.
     */
    private Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the pending hide from running against a destroyed screen.
        mHandler.removeCallbacks(hideDialogRunnable);// 界面销毁时移除dialog超时消息
        super.onDestroy();
    }

    /**
     * dialog消失监听
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * loading是否处于显示状态
     */
    public boolean isLoadingDialogShow() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * 隐藏进度条
     */
    public void hideLoading() {
        // The timer is cancelled only when a dialog was actually showing; otherwise this call does
        // nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mHandler.removeCallbacks(hideDialogRunnable);
        }
    }

    /**
     * 无参的跳转 自动加from
     */
    public void startActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent();
        intent.putExtra("from", TAG);// 上一个打开他的界面
        intent.setClass(mContext, clazz);
        startActivity(intent);
    }

    /**
     * 判断触摸点是否在输入框之外
     */
    public boolean isHideInput(View v, MotionEvent event) {
        // Returns true only for an EditText whose window-space rectangle does not contain the
        // point. Comparisons are strict, so edges count as outside. Example: left 10 and width 100
        // put x = 50 inside and x = 10 outside. Any other view, or null, returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideSoftInput(IBinder token) {
        // A null token is ignored and no input-method call is made.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 退出账号
     */
    public void logout() {
        // Returns early when onCreate has not yet set these fields.
        if (mSp == null || mApp == null) {
            return;
        }
        if (mApp.getCurrentUser() != null) {
            // Runs before setUser(null), because the username is needed for the unbind request.
            unRegistPush(mApp.getCurrentUser().getUsername());
        }
        // 清除密码
        mSp.edit().remove("sp_psw").commit();
        // 清除当前用户信息
        mApp.setUser(null);
        // 清除当前放着的设备
        mApp.mDevices = null;
    }

    /**
     * 注册推送
     */
    public void registPush(String userName) {
        // The extras text carries language, OS and app version as comma-separated key:value pairs.
        HashMap<String, Object> params = NetUtils.getParamsMap(userName, null);
        params.put("clientType", "app");
        params.put("clientId", JPushInterface.getRegistrationID(mContext));
        String language = AppUtils.getLanguage(mContext);
        LogUtil.log("当前语言：" + language);
        params.put("extras", "language:" + language + ",os:Android,clientversion:" + AppUtils.getAppVersion(mContext));
        NetUtils.executGet(mContext, 0, WebUrlConfig.URL_PUSH_REGIST, params, ResultState.class);
    }

    /**
     * 解绑推送
     */
    public void unRegistPush(String userName) {
        HashMap<String, Object> params = NetUtils.getParamsMap(userName, null);
        params.put("clientType", "app");
        params.put("clientId", JPushInterface.getRegistrationID(mContext));
        // Unbinding sends the registration id with extras of "0".
        params.put("extras", "0");
        NetUtils.executGet(mContext, 0, WebUrlConfig.URL_PUSH_UNREGIST, params, ResultState.class);
    }

    /**
     * 检测版本更新
     */
    public void checkUpdate() {
        checkUpdate(null);
    }

    /**
     * 检查更新
     */
    public void checkUpdate(UpdateListener listener) {
        // A new task is made on every call, since an AsyncTask instance can execute only once.
        new CheckUpdateTask(listener).execute();
    }

    class CheckUpdateTask extends AsyncTask<Void, Void, ResultUpdate> {
        UpdateListener listener;

        public CheckUpdateTask(UpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected ResultUpdate doInBackground(Void... voids) {
            // Runs off the main thread; a null result makes onPostExecute skip everything except
            // hiding the loading dialog.
            return NetUtils.get(WebUrlConfig.URL_CHECK_UPDATE, null, ResultUpdate.class);

        }

        @Override
        protected void onPostExecute(final ResultUpdate resultUpdate) {
            super.onPostExecute(resultUpdate);
            // 隐藏对话框
            hideLoading();

            if (resultUpdate != null) {
                // 获取APP版本号
                String version = AppUtils.getAppVersion(mContext);
                // 最新版本大于当前版本则进行相应提示
                boolean hasNewVersion = compareVersion(resultUpdate.getVersion(), version) > 0;
                if (listener != null) {
                    listener.onUpdate(hasNewVersion);
                }
                if (hasNewVersion) {
                    // Nothing in the shown code sets this back to false.
                    mHaveNewVersion = true;// 发现有新的升级可用
                    // Confirming opens UpdateDialog with the download address and the same
                    // listener; the other button reports onCancelUpdate.
                    new WarnDialog(mContext, getString(R.string.new_version), resultUpdate.getChangeLog(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 显示更新对话框
                            new UpdateDialog(mContext, resultUpdate.getDownloadAddress(), listener).show();
                        }
                    }, getString(R.string.update), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCancelUpdate();
                            }
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * 比较版本名：按 "." 分段，每段取开头的数字按数值比较，缺少的段算 0
     */
    static int compareVersion(String a, String b) {
        // Returns a signed difference, not -1/0/1. Each segment loses leading zeros and everything
        // after its first digits, so "01" becomes "1", "2beta" becomes "2" and "0" becomes empty.
        // That makes "1.0" equal "1". Example: "1.10" against "1.9" has equal first segments, then
        // "10" is longer than "9", giving 1.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("(?s)^0*(\\d*).*$", "$1") : "";
            String q = i < y.length ? y[i].replaceAll("(?s)^0*(\\d*).*$", "$1") : "";
            // With leading zeros removed, a longer digit string is the larger number, and
            // equal-length digit strings compare correctly by character.
            int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // 是否有新版本
    public boolean mHaveNewVersion;

    /**
     * onUpdate is called once per check that got a non-null result. onCancelUpdate is called when
     * the new-version prompt is declined.
     */
    public interface UpdateListener {
        void onUpdate(boolean hasUpdate);

        void onCancelUpdate();
    }
}
