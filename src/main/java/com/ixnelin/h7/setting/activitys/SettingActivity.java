/*
 * Shows the settings screen. On init it inflates the layout and binds its views, then labels the
 * username text and the bottom button according to whether mApp.getCurrentUser() returns a user. Six
 * clickable views all route into onClick, which does one of four things: finishes, opens another
 * screen, runs the update check, or signs out and moves to LoginActivity. checkUpdate shows a
 * loading message first, then hands a listener to the BaseActivity version.
 */
package com.ixnelin.h7.setting.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.login.activitys.LoginActivity;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.DialogUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.im_account)
    ImageView imAccount;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    @Override
    protected void init() {
            setContentView(R.layout.activity_setting);
            // Binding must follow setContentView, because the annotated views only exist once the
            // layout is inflated; until then the fields stay null.
            ButterKnife.bind(this);
            // With no user, the same button is labelled as login, but its click path below still
            // calls logout before opening LoginActivity.
            if (mApp.getCurrentUser() == null) {
                tvUsername.setText(R.string.no_login);
                btnLogout.setText(R.string.login);
            } else {
                tvUsername.setText(mApp.getCurrentUser().getUsername());
                btnLogout.setText(R.string.logout);
            }
    }

    /**
     * Each id listed here is bound to this method, so an id added to the list needs a matching
     * case in the switch or its clicks do nothing.
     */
    @OnClick({R.id.btn_logout, R.id.item_system_setting, R.id.item_msg, R.id.item_check_update, R.id.item_about, R.id.im_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back://返回
                finish();
                break;
            case R.id.item_system_setting://系统设置
                startActivity(SystemSettingActivity.class);
                break;
            case R.id.item_msg://消息中心
                startActivity(MessageCenterActivity.class);
                break;
            case R.id.item_check_update://版本更新
                this.checkUpdate();
                break;
            case R.id.item_about://关于
                startActivity(AboutActivity.class);
                break;
            // logout runs before LoginActivity is started. finish then removes the settings
            // screen, so pressing back from the login screen does not return here.
            case R.id.btn_logout://退出登录
                logout();
                startActivity(LoginActivity.class);
                finish();
                break;
        }

    }

    /**
     * 检查最新版本
     */
    @Override
    public void checkUpdate() {
        showLoading(getString(R.string.checking_update));
        super.checkUpdate(new UpdateListener() {
            @Override
            public void onUpdate(boolean haveUpdate) {
                // Only the no-update outcome produces a toast, built from the newest-version
                // string and the current app version; this listener shows nothing when an update
                // exists.
                if (!haveUpdate) {
                    //已经是最新版本
                    DialogUtils.showToast(mContext,getString(R.string.been_newest)+":"+AppUtils.getAppVersion(mContext));
                }
            }

            @Override
            public void onCancelUpdate() {
            }
        });
    }

}
