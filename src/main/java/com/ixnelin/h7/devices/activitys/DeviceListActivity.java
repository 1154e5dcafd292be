/*
 * Shows the user's devices in a pull-to-refresh list and lets the user filter them by status tab
 * or by text. The list comes from the "getDeviceInfor" request merged with local BLE devices.
 * LoadTask fetches on a worker thread, then onPostExecute rebuilds mRawDevices, refreshes the
 * per-status counts and either reapplies the remembered keyword through search or shows
 * everything. reloadData is the one place that swaps the displayed list into the adapter. Typing
 * is debounced through mHandler, and a two-minute reload is rescheduled after every non-empty load
 * and cancelled in onPause; tapping a row opens a detail screen chosen by device type.
 */
package com.ixnelin.h7.devices.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.common.adapter.DeviceAdapter;
import com.ixnelin.h7.detail.activitys.BleDeviceDetailActivity;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.printer.sdk.BluetoothService;
import com.ixnelin.h7.setting.activitys.SettingActivity;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LocalDeviceUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.tv_normal)
    TextView tvNormal;
    @BindView(R.id.tv_warn)
    TextView tvWarn;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_invalid)
    TextView tvInvalid;
    @BindView(R.id.lv_devices)
    ListView lvDevices;
    /**
     * Static so a recreated activity can restore the refresh header's time: written in reloadData,
     * read in initListView.
     */
    public static long lastRefreshTime;
    @BindView(R.id.xrefreshview_devices)
    XRefreshView xRefreshviewDevices;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.im_search_or_delete)
    ImageView imSearchOrDelete;
    @BindView(R.id.rl_no_data)
    RelativeLayout rlNoData;
    DeviceAdapter mAdapter;
    /**
     * Full merged list from the latest load, local BLE devices first and then server devices;
     * status counts and status filters always start from it.
     */
    ArrayList<ResultGetDevice> mRawDevices = new ArrayList<>();
    /**
     * The list currently shown. onItemClick indexes into it, so it must be the same list handed to
     * the adapter.
     */
    ArrayList<ResultGetDevice> mDevices = new ArrayList<>();
    /**
     * Base list for text search. After a load it is the same object as mRawDevices; after a status
     * filter it becomes that filtered list, so typed text narrows within the chosen status.
     */
    ArrayList<ResultGetDevice> mSearchDevices = new ArrayList<>();
    /**
     * Last non-empty keyword, kept so a reload can reapply the filter; only the delete icon clears
     * it.
     */
    private String mSearchStr;
    String mLastSearchText;
    int mBackCount;
    /** Set while the screen is paused, so a load ending then schedules no automatic reload. */
    private boolean mPaused;
    private static final String TAG_STATE="tag_state";
    /**
     * Debounces typing: each change cancels the pending search and reposts it 200 ms later, so
     * only the text present after a pause is searched.
     */
    TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mLastSearchText=s.toString();
            mHandler.removeCallbacks(mSearchRunnable);
            mHandler.postDelayed(mSearchRunnable,200);

        }
    };
    Runnable mSearchRunnable=new Runnable() {
        @Override
        public void run() {
            search(mLastSearchText);
        }
    };

    /**
     * Filters by keyword. If the keyword equals one of the four status labels, ignoring case, it
     * picks devices from mRawDevices by status and highlights that tab. Otherwise it matches name
     * or device-number substrings within mSearchDevices. An empty keyword shows mSearchDevices
     * unfiltered and turns the icon back into a search icon.
     */
    private void search(String text) {
        LogUtil.log("设置条件："+mSearchStr);

        if(mRawDevices==null||mSearchDevices==null){

            return;
        }
        if(!TextUtils.isEmpty(text)) {
            // Lowercased so the contains checks below ignore case. Text of only spaces passes the
            // isEmpty test above and trims to an empty keyword, which matches every device with a
            // non-null name or number.
            String keyword = text.trim().toLowerCase();
            mSearchStr=keyword;
            ArrayList<ResultGetDevice> searchDevices = new ArrayList<>();
           boolean isStateSearch=false;
            if(keyword.equalsIgnoreCase(getString(R.string.all))){
                isStateSearch=true;
                clearSelected();
                tvAll.setSelected(true);
            }else if(keyword.equalsIgnoreCase(getString(R.string.normal))){
                isStateSearch=true;
                clearSelected();
                tvNormal.setSelected(true);
            }else if(keyword.equalsIgnoreCase(getString(R.string.warn))){
                clearSelected();
                tvWarn.setSelected(true);
                isStateSearch=true;
            }else if(keyword.equalsIgnoreCase(getString(R.string.invalid))){
                isStateSearch=true;
                clearSelected();
                tvInvalid.setSelected(true);
            }
            // The tag is recomputed here from the keyword, so a tag set by onClick before the call
            // only survives when the keyword is a status label.
            if(isStateSearch){
                etSearch.setTag(TAG_STATE);
            }else {
                etSearch.setTag(null);
            }
            if(TAG_STATE.equals(etSearch.getTag())){
                // Example: with the normal label as keyword and three of five raw devices
                // reporting isNormal, searchDevices gets those three and becomes the new
                // mSearchDevices.
                for (ResultGetDevice device : mRawDevices) {
                    if(keyword.equalsIgnoreCase(getString(R.string.all))){
                        searchDevices.add(device);
                        continue;
                    }
                    if (device.isNormal() && keyword.equalsIgnoreCase(getString(R.string.normal))) {
                        searchDevices.add(device);
                        continue;
                    }
                    if (device.isWarning() && keyword.equalsIgnoreCase(getString(R.string.warn))) {
                        searchDevices.add(device);
                        continue;
                    }
                    if (device.isOther() && keyword.equalsIgnoreCase(getString(R.string.invalid))) {
                        searchDevices.add(device);
                        continue;
                    }

                }
                mSearchDevices=searchDevices;
                // Counts always come from the full raw list, so the tab numbers do not shrink
                // while filtering.
                reloadTypesUI(mRawDevices);
            }else {
                for (ResultGetDevice device : mSearchDevices) {
                    if ((device.getName() != null && device.getName().toLowerCase().contains(keyword)) ||
                            (device.getDeviceNumber() != null && device.getDeviceNumber().toLowerCase().contains(keyword))) {
                        searchDevices.add(device);
                    }
                }
                reloadTypesUI(mRawDevices);
            }
            reloadData(searchDevices);
            imSearchOrDelete.setImageResource(R.drawable.delete);
            // The delete icon is clickable only while there is a keyword. onClick's
            // im_search_or_delete case depends on this listener, because that id is not in the
            // @OnClick list.
            imSearchOrDelete.setOnClickListener(this);
        }else {

            reloadData(mSearchDevices);
            imSearchOrDelete.setImageResource(R.drawable.search);
            imSearchOrDelete.setOnClickListener(null);
            etSearch.setTag(null);
        }
    }

    @Override
    protected void init() {
        // ButterKnife.bind must run after setContentView and before initListView, which uses the
        // bound views.
        setContentView(R.layout.activity_device_list);
        ButterKnife.bind(this);
        initListView();
        loadData();
    }

    /**
     * With no logged-in user and no locally saved device there is nothing to show, so the list is
     * swapped for the empty placeholder and both lists are emptied.
     */
    private void checkUI() {
        if (mApp.getCurrentUser() == null && LocalDeviceUtils.getDevice().isEmpty()) {
            xRefreshviewDevices.setVisibility(View.GONE);
            rlNoData.setVisibility(View.VISIBLE);
            mRawDevices.clear();
            mDevices.clear();
        } else {
            xRefreshviewDevices.setVisibility(View.VISIBLE);
            rlNoData.setVisibility(View.GONE);
        }

    }

    private void initListView() {
        xRefreshviewDevices.setPullRefreshEnable(true);
        xRefreshviewDevices.setPullLoadEnable(false);
        xRefreshviewDevices.restoreLastRefreshTime(lastRefreshTime);
        xRefreshviewDevices.setAutoRefresh(false);
        xRefreshviewDevices.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The adapter starts with the empty mDevices; later lists reach it through setmDevices in
        // reloadData.
        mAdapter = new DeviceAdapter(this, mDevices);
        lvDevices.setAdapter(mAdapter);
        etSearch.addTextChangedListener(mSearchWatcher);
        lvDevices.setOnItemClickListener(this);
        //隐藏键盘
        lvDevices.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(lvDevices.getWindowToken());

                // Returning false lets the ListView still handle the touch for scrolling and item
                // clicks.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        checkUI();
        // Reloads on every return to the screen, so changes made on other screens show up here.
        loadData();
    }

    private void loadData() {
        // Same guard as checkUI: without a user or local devices no request is sent, and the tabs
        // show labels without counts.
        if (mApp.getCurrentUser() == null && LocalDeviceUtils.getDevice().isEmpty()) {
            LogUtil.logTemp(TAG + "  未登录，没有本地设备，不请求数据");
            resetTypeUI();
            return;
        }
        new LoadTask().execute();
    }


    @Override
    @OnClick({R.id.tv_normal, R.id.tv_warn, R.id.tv_all,
            R.id.tv_invalid, R.id.im_user_setting, R.id.im_add_device})
    public void onClick(View v) {
        hideSoftInput(v.getWindowToken());
        switch (v.getId()) {
            case R.id.im_search_or_delete:
                // Setting empty text fires the watcher, which later runs search("") and restores
                // the unfiltered mSearchDevices. Clearing mSearchStr stops the next load from
                // reapplying the old keyword.
                etSearch.setText("");
                mSearchStr="";
                break;
            case R.id.im_user_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.im_add_device:
                startActivity(DeviceAddActivity.class);
                break;
            case R.id.tv_all:
                // The text is cleared before searching. The watcher's delayed search("") then
                // reshows mSearchDevices, which search has just set to the status-filtered list,
                // so the filter stays on screen. The tab is selected last because clearSelected
                // removed every highlight.
                clearSelected();
                etSearch.setText("");
                etSearch.setTag(TAG_STATE);
                search(getString(R.string.all));
                v.setSelected(true);
                break;
            case R.id.tv_invalid:
                clearSelected();
                etSearch.setText("");
                etSearch.setTag(TAG_STATE);
                search(getString(R.string.invalid));
                v.setSelected(true);
                break;
            case R.id.tv_normal:
                clearSelected();
                etSearch.setTag(TAG_STATE);
                etSearch.setText("");
                search(getString(R.string.normal));
                v.setSelected(true);
                break;
            case R.id.tv_warn:
                clearSelected();
                etSearch.setText("");
                etSearch.setTag(TAG_STATE);
                search(getString(R.string.warn));
                v.setSelected(true);
                break;
        }
    }

    private void clearSelected() {
        tvInvalid.setSelected(false);
        tvWarn.setSelected(false);
        tvNormal.setSelected(false);
        tvAll.setSelected(false);
    }


    /**
     * One load cycle: onPreExecute and onPostExecute run on the UI thread, doInBackground on a
     * worker thread.
     */
    class LoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            clearSelected();
            etSearch.setTag(null);
            showLoading(getString(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, Object> paramsMap = NetUtils.getParamsMap(mApp.getCurrentUser());
            // Without a user, the locally stored device numbers tell the server which devices to
            // return.
            if (mApp.getCurrentUser() == null && LocalDeviceUtils.getDevice().size() != 0) {
                paramsMap.put("deviceNumber", LocalDeviceUtils.getDevicesStr());
            }

            return NetUtils.get(WebUrlConfig.URL_GET_DEVICE, paramsMap, false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoading();
            xRefreshviewDevices.stopRefresh();
            try {
                Gson gson = new Gson();
                // Building a new list leaves the old one untouched until reloadData swaps it,
                // since mSearchDevices and mDevices may still share it.
                mRawDevices=new ArrayList<>();
                mRawDevices.addAll(getLocalBleDevice());
                if (!TextUtils.isEmpty(s)) {
                    // Parse failures are caught below, and the local BLE devices already added
                    // stay in the list. mApp.mDevices is updated only when the response is
                    // non-empty.
                    ArrayList<ResultGetDevice> tmp = gson.fromJson(s,
                            new TypeToken<ArrayList<ResultGetDevice>>() {
                            }.getType());
                    mRawDevices.addAll(tmp);
                    mApp.mDevices = mRawDevices;
                }
            } catch (Exception e) {
                e.printStackTrace();
               }

            // An empty merged list shows the placeholder and the tab labels without counts.
            if (null == mRawDevices || mRawDevices.size() == 0) {
                xRefreshviewDevices.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
                reloadTypesUI(null);
            } else {
                mSearchDevices =mRawDevices;
                LogUtil.log("搜索条件："+mSearchStr);
                // A remembered keyword is reapplied, so a periodic reload keeps the user's filter.
                // Otherwise the All tab is selected and the full list is shown.
                if(!TextUtils.isEmpty(mSearchStr)){

                    search(mSearchStr);
                }else {
                    etSearch.setText("");
                    tvAll.setSelected(true);
                    reloadTypesUI(mSearchDevices);
                    reloadData(mRawDevices);
                }

                // Only a non-empty load schedules the next automatic reload.
                delayLoadData();
            }

        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultGetDevice data = mDevices.get(position);
        // BLE devices open their own detail screen; both screens receive the device under
        // "extra_device".
        if (data instanceof BleDevice) {
            Intent intent = new Intent();
            intent.setClass(mContext, BleDeviceDetailActivity.class);
            intent.putExtra("extra_device", data);
            startActivity(intent);
        } else {

             Intent intent = new Intent();
            intent.setClass(mContext, DeviceDetailActivity.class);
            intent.putExtra("extra_device", data);
            startActivity(intent);
        }
    }

    public void delayLoadData() {
        mHandler.removeCallbacks(reloadDataRunnable);
        if (mPaused) {
            return;
        }
        // 2 * 60 * 1000 = 120000 ms, two minutes. Removing first keeps at most one reload pending.
        mHandler.postDelayed(reloadDataRunnable, 2 * 60 * 1000);
    }

    Runnable reloadDataRunnable = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops automatic reloads while the screen is not visible; onResume loads again and
        // restarts the cycle.
        mPaused = true;
        mHandler.removeCallbacks(reloadDataRunnable);
    }

    private void reloadData(ArrayList<ResultGetDevice> devices) {
        checkUI();
        // A null list only re-checks the placeholder and leaves the shown list as it is.
        if (devices == null) {
            //没有数据
            return;
        }

        mDevices = devices;
        LogUtil.logTemp(TAG + "  设备结果：" + mDevices);
        mAdapter.setmDevices(mDevices);
        mAdapter.notifyDataSetChanged();
        // Stored in the static field so the next instance's initListView can restore it.
        lastRefreshTime = xRefreshviewDevices.getLastRefreshTime();
        etSearch.setTag(null);
    }

    private void resetTypeUI() {
        tvAll.setText(getString(R.string.all));
        tvNormal.setText(getString(R.string.normal));
        tvWarn.setText(getString(R.string.warn));
        tvInvalid.setText(getString(R.string.invalid));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth service is a singleton; it is stopped whenever this screen is destroyed.
        if(BluetoothService.getInstance()!=null){
            BluetoothService.getInstance().stop();
        }
    }

    /**
     * Writes per-status counts into the tab labels. Each device counts once, in the first matching
     * bucket: normal, then warning, then other. A device matching none counts only toward All.
     * Example: five devices with three normal, one warning and one other give All 5, normal 3,
     * warn 1, invalid 1, each joined to its label by two spaces.
     */
    private void reloadTypesUI(ArrayList<ResultGetDevice> devices) {
        if (devices == null || devices.size() == 0) {
            tvAll.setText(getString(R.string.all));
            tvNormal.setText(getString(R.string.normal));
            tvWarn.setText(getString(R.string.warn));
            tvInvalid.setText(getString(R.string.invalid));
        } else {
            int normalNums = 0;
            int warnNums = 0;
            int invalidNums = 0;
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).isNormal()) {
                    normalNums++;
                } else if (devices.get(i).isWarning()) {
                    warnNums++;
                } else if (devices.get(i).isOther()) {
                    invalidNums++;
                }
            }
            tvAll.setText(getString(R.string.all) + "  " + devices.size());
            tvNormal.setText(getString(R.string.normal) + "  " + normalNums);
            tvWarn.setText(getString(R.string.warn) + "  " + warnNums);
            tvInvalid.setText(getString(R.string.invalid) + "  " + invalidNums);
        }
    }

    /**
     * Double back to exit. The first press shows a toast, counts the press and consumes the event;
     * a second press within about one second finishes and ends the process. Every press posts a
     * reset to zero after 1000 ms.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackCount = 0;
                }
            }, 1000);

            if (mBackCount > 0) {

                finish();
                System.exit(0);
            } else {
                mBackCount++;
                DialogUtils.showToast(mContext, getString(R.string.click_again_to_exit));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Runs the same request as LoadTask on a plain thread. When the response is non-empty it
     * replaces mRawDevices with the parsed server list alone, without local BLE devices and
     * without touching the views.
     */
    class BackGroundLoadDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            HashMap<String, Object> paramsMap = NetUtils.getParamsMap(mApp.getCurrentUser());
            if (mApp.getCurrentUser() == null && LocalDeviceUtils.getDevice().size() != 0) {
                paramsMap.put("deviceNumber", LocalDeviceUtils.getDevicesStr());
            }
            String s = NetUtils.get(WebUrlConfig.URL_GET_DEVICE, paramsMap, false);
            try {
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    mRawDevices = gson.fromJson(s,
                            new TypeToken<ArrayList<ResultGetDevice>>() {
                            }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
                 }

        }
    }
}
