/*
 * Takes a username and password and sends them as either a login or a registration request, with
 * the same parameters. onHttpCallback handles the reply and keeps only the two request codes this
 * screen sent. On success it stores the credentials, sets the app's user and registers push for
 * that name. It then opens the device list with FLAG_ACTIVITY_CLEAR_TOP and finishes.
 */
package com.ixnelin.h7.login.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseNetActivity;
import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.common.bean.User;
import com.ixnelin.h7.devices.activitys.DeviceListActivity;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

/**
 * Login and registration. The server's answer to NetUtils.executGet comes back as its broadcast,
 * to onHttpCallback.
 */
public class LoginActivity extends BaseNetActivity implements View.OnClickListener {

    /** Request codes for executGet; 0 is taken by push registration and unregistration. */
    private static final int CODE_LOGIN = 1;
    private static final int CODE_REGIST = 2;

    EditText etUsername;
    EditText etPassword;
    /**
     * Kept from the click, so the callback stores the values that were sent and not whatever the
     * fields hold by then.
     */
    private String mUsername;
    private String mPsw;

    @Override
    protected void init() {
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        // Logout clears only the password, so the last username is offered again.
        etUsername.setText(mSp.getString("sp_username", ""));
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_back) {
            finish();
            return;
        }
        // Only the username is trimmed; spaces in a password are sent as typed.
        mUsername = etUsername.getText().toString().trim();
        mPsw = etPassword.getText().toString();
        // Checked before showLoading, so an empty field never leaves the loading view up.
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPsw)) {
            DialogUtils.showToast(mContext, R.string.login_empty);
            return;
        }
        showLoading();
        if (v.getId() == R.id.btn_login) {
            NetUtils.executGet(mContext, CODE_LOGIN, WebUrlConfig.URL_LOGIN, NetUtils.getParamsMap(mUsername, mPsw), ResultState.class);
        } else {
            NetUtils.executGet(mContext, CODE_REGIST, WebUrlConfig.URL_REGIST, NetUtils.getParamsMap(mUsername, mPsw), ResultState.class);
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean result) {
        // Replies with other codes, such as push registration's 0, return here without touching
        // the loading view this screen showed.
        if (code != CODE_LOGIN && code != CODE_REGIST) {
            return;
        }
        hideLoading();
        // Null means the request itself failed, not that the server refused it.
        if (result == null) {
            DialogUtils.showToast(mContext, R.string.net_failed);
        } else if (!((ResultState) result).isSuccess()) {
            DialogUtils.showToast(mContext, code == CODE_LOGIN ? R.string.login_refused : R.string.register_refused);
        } else {
            // A new account is logged in at once.
            mSp.edit().putString("sp_username", mUsername).putString("sp_psw", mPsw).commit();
            User user = new User();
            user.setUsername(mUsername);
            user.setPsw(mPsw);
            // The user is set on the application before registPush, which is sent under request
            // code 0 and is ignored by this screen's callback.
            mApp.setUser(user);
            registPush(mUsername);
            // Back to the device list below (created again, so it loads the new user's devices).
            Intent intent = new Intent(mContext, DeviceListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
