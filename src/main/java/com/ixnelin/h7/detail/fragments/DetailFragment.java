/*
 * Shows one device's details as rows and lets the user change its upload period and the min/max
 * range of each sensor, sending each change to the server. Edits go into mChangeDevice, a copy of
 * the inherited mDevice. Pickers write into that copy and UploadDevieTask sends it. Only a
 * successful upload copies it back into mDevice, while a cancel replaces the copy with a fresh one
 * from mDevice. initView redraws every row from mChangeDevice and runs again after each upload.
 */
package com.ixnelin.h7.detail.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.views.WarnDialog;
import com.ixnelin.h7.detail.views.TemperatureRangePicker;
import com.ixnelin.h7.detail.views.picker.DoublePicker;
import com.ixnelin.h7.detail.views.picker.NumberPicker;
import com.ixnelin.h7.detail.views.picker.popup.ConfirmPopup;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.login.bean.ResultState;
import com.ixnelin.h7.setting.views.SettingItem;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.DialogUtils;
import com.ixnelin.h7.utils.LogUtil;
import com.ixnelin.h7.utils.NetUtils;
import com.ixnelin.h7.utils.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailFragment extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.item_name)
    SettingItem itemName;
    @BindView(R.id.item_id)
    SettingItem itemId;
    @BindView(R.id.item_temperature)
    SettingItem itemTemperature;
    @BindView(R.id.item_humidity)
    SettingItem itemHumidity;
    @BindView(R.id.item_battery)
    SettingItem itemBattery;
    @BindView(R.id.item_signal)
    SettingItem itemSignal;
    @BindView(R.id.item_update_date)
    SettingItem itemUpdateDate;
    @BindView(R.id.item_update_per)
    SettingItem itemUpdatePer;
    @BindView(R.id.item_temperature_range)
    SettingItem itemTemperatureRange;
    @BindView(R.id.item_humidity_range)
    SettingItem itemHumidityRange;
    /**
     * Returned by ButterKnife.bind in onCreateView and used by onDestroyView to clear the bound
     * rows.
     */
    Unbinder unbinder;
    /**
     * Working copy that the pickers edit; it is reset from mDevice on cancel and copied into
     * mDevice after a successful upload.
     */
    private ResultGetDevice mChangeDevice;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout's root is inflated without layout params from a
        // container.
        View inflate = inflater.inflate(R.layout.fragment_device_detail, null);
        unbinder = ButterKnife.bind(this, inflate);
        // A new copy is taken on every view creation, so unsent edits from an earlier view do not
        // carry over.
        mChangeDevice = mDevice.copyDevice();
        initView();
        return inflate;
    }

    private void initView() {
        itemName.setSubTitle(mChangeDevice.getName());
        itemId.setSubTitle(mChangeDevice.getDeviceNumber());
        itemUpdateDate.setSubTitle(mChangeDevice.getUpdateTime());
        // Each optional sensor either fills its row or hides it, so a device without that reading
        // shows no empty row.
        if (mChangeDevice.getBattery()!=null){
            itemBattery.setSubTitle(mChangeDevice.getBattery().getData() + "%");
        }else {
            itemBattery.setVisibility(View.GONE);
        }
        if (mChangeDevice.getHumidity()!=null){
            itemHumidity.setTitle(mChangeDevice.getHumidity().getBname());
            itemHumidity.setSubTitle(mChangeDevice.getHumidity().getData() + "%");
            itemHumidityRange.setTitle(mChangeDevice.getHumidity().getBname() + getString(R.string.range));
            itemHumidityRange.setSubTitle(mChangeDevice.getHumidity().getMin() + "%~" + mChangeDevice.getHumidity().getMax() + "%");
        }else {
            itemHumidity.setVisibility(View.GONE);
            itemHumidityRange.setVisibility(View.GONE);
        }
        if (mChangeDevice.getTemperature()!=null){
            // Only entry 0 is read here, so a non-null temperature list is assumed to hold at
            // least one entry.
            ResultGetDevice.RsBean temBean = mChangeDevice.getTemperature().get(0);
            itemTemperature.setTitle(temBean.getBname());
            itemTemperatureRange.setTitle(temBean.getBname() + getString(R.string.range));
            itemTemperature.setSubTitle(AppUtils.getTemAndUnit(temBean.getData(), true));
            itemTemperatureRange.setSubTitle(AppUtils.getTemAndUnit(temBean.getMin(), true) + "~"
                    + AppUtils.getTemAndUnit(temBean.getMax(), true));
            // A second temperature-list entry takes over the humidity rows. It overrides what the
            // humidity block set and shows them even when getHumidity() was null.
            if (mChangeDevice.getTemperature().size() > 1) {
                ResultGetDevice.RsBean humBean = mChangeDevice.getTemperature().get(1);
                itemHumidity.setVisibility(View.VISIBLE);
                itemHumidityRange.setVisibility(View.VISIBLE);
                itemHumidity.setTitle(humBean.getBname());
                itemHumidityRange.setTitle(humBean.getBname() + getString(R.string.range));
                itemHumidity.setSubTitle(AppUtils.getTemAndUnit(humBean.getData()));
                itemHumidityRange.setSubTitle(AppUtils.getTemAndUnit(humBean.getMin(), true) + "~" + AppUtils.getTemAndUnit(humBean.getMax(), true));
            }

        }else {
            itemTemperature.setVisibility(View.GONE);
            itemTemperatureRange.setVisibility(View.GONE);
        }

        if (mChangeDevice.getSignal()!=null){
            itemSignal.setSubTitle(mChangeDevice.getSignal().getData());
        }else {
            itemSignal.setVisibility(View.GONE);
        }

        // For example, a period of "5" shows as 5 followed by the minute label.
        itemUpdatePer.setSubTitle(mChangeDevice.getUploadPeriod() + getString(R.string.minuteclock));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the row fields are null, so initView must not run again until the next
        // onCreateView binds them.
        unbinder.unbind();
    }

    @OnClick({R.id.item_update_per, R.id.item_temperature_range, R.id.item_humidity_range})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_update_per:
                showUpdatePerPicker();
                break;
            case R.id.item_temperature_range:
                // This row is visible only when initView found a non-null temperature list, so
                // entry 0 is there to edit.
                showTemperatuePicker(mChangeDevice.getTemperature().get(0));
                break;
            case R.id.item_humidity_range:
                // This matches initView: when a second temperature entry filled the humidity rows,
                // that entry is edited; otherwise the humidity sensor is.
                if (mChangeDevice.getTemperature() != null && mChangeDevice.getTemperature().size() > 1)
                    showTemperatuePicker(mChangeDevice.getTemperature().get(1));
                else
                    showHumidityPicker();
                break;

        }
    }

    private void showTemperatuePicker(final ResultGetDevice.RsBean tem) {
        // Current max and min are parsed as floats and passed before the fixed bounds 1000 and
        // -1000, in the same max-then-min order. They must be numeric strings. The bean comes from
        // mChangeDevice, so onPicked edits the working copy in place before uploading it.
        TemperatureRangePicker picker = new TemperatureRangePicker(mActivity,
                Float.parseFloat(tem.getMax()),
                Float.parseFloat(tem.getMin()),
                1000f,
                -1000f);
        picker.setTitleText(tem.getBname() + getString(R.string.range));
        picker.setCancelListener(new ConfirmPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                // A cancelled pick drops any edits by rebuilding the working copy from mDevice.
                mChangeDevice = mDevice.copyDevice();
            }
        });
        picker.setOnPickListener(new TemperatureRangePicker.OnPickListener() {
            @Override
            public void onPicked(String min, String max) {
                tem.setMin(min);
                tem.setMax(max);
                uploadData(tem);
            }
        });
        picker.show();


    }

    private void showHumidityPicker() {
        ArrayList<String> data = new ArrayList<>();
        // The list holds 101 entries, "0" to "100", so a wheel index equals the percentage it
        // shows, which onPicked relies on.
        for (int i = 0; i < 101; i++) {
            data.add("" + i);
        }
        final DoublePicker picker = new DoublePicker(mActivity, data, data);
        picker.setTitleText(mChangeDevice.getHumidity().getBname() + getString(R.string.range));
        picker.setDividerVisible(true);
        picker.setCycleDisable(false);
        // The stored min and max must be integer strings within 0..100 to parse and to select a
        // valid index.
        picker.setSelectedIndex(
                Integer.parseInt(mChangeDevice.getHumidity().getMin()),
                Integer.parseInt(mChangeDevice.getHumidity().getMax()));
        picker.setFirstLabel(null, "%");
        picker.setOffset(2);
        picker.setSecondLabel("   ~   ", "%");
        // Wheel moves write straight into the working copy, so onPreSubmit can check the pair
        // before the pick is confirmed.
        picker.setOnWheelListener(new DoublePicker.OnWheelListener() {
            @Override
            public void onFirstWheeled(int index, String item) {
                mChangeDevice.getHumidity().setMin(item);
            }

            @Override
            public void onSecondWheeled(int index, String item) {
                mChangeDevice.getHumidity().setMax(item);
            }
        });
        picker.setPreSubmitListener(new ConfirmPopup.OnPreSubmmitListener() {
            @Override
            public boolean onPreSubmit() {
                int max = Integer.parseInt(mChangeDevice.getHumidity().getMax());
                int min = Integer.parseInt(mChangeDevice.getHumidity().getMin());
                // For example, min 70 with max 40 is refused with a toast, while equal values
                // pass.
                if (min > max) {
                    DialogUtils.showToast(mActivity, getString(R.string.max_lessthan_min));
                    return false;
                }
                return true;
            }
        });
        picker.setCancelListener(new ConfirmPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                mChangeDevice = mDevice.copyDevice();

            }
        });
        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int selectedFirstIndex, int selectedSecondIndex) {
                // Because the list starts at 0, an index of 45 is stored as "45".
                mChangeDevice.getHumidity().setMin(selectedFirstIndex + "");
                mChangeDevice.getHumidity().setMax(selectedSecondIndex + "");
                uploadData(mChangeDevice.getHumidity());
            }
        });

        picker.show();
    }

    private void showUpdatePerPicker() {
        // This is the stored period in minutes, passed to setSelectedItem as an item value, so it
        // must parse as an integer.
        final int selectedIndex = Integer.parseInt(mChangeDevice.getUploadPeriod());
        NumberPicker picker = new NumberPicker(mActivity);
        picker.setTitleText(R.string.update_per);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setCycleDisable(false);
        picker.setDividerVisible(false);
        picker.setOffset(2);
        // The picker offers 1 to 60 minutes in steps of 1.
        picker.setRange(1, 60, 1);
        picker.setSelectedItem(selectedIndex);
        picker.setLabel(getString(R.string.minuteclock));
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                LogUtil.logE("index=" + index + ", item=" + item.intValue());
                mChangeDevice.setUploadPeriod("" + item.intValue());
                // With null, the upload re-sends the first temperature sensor's range (without a
                // temperature list, the humidity's) along with the new period.
                uploadData(null);
            }
        });
        picker.setCancelListener(new ConfirmPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling drops any edit by rebuilding the working copy from mDevice.
                mChangeDevice = mDevice.copyDevice();
            }
        });
        picker.show();
    }

    /**
     * Each call starts a new task, and data is null when only the period changed.
     */
    private void uploadData(ResultGetDevice.RsBean data) {
        new UploadDevieTask(data).execute();
    }

    /**
     * As an inner class it reads mChangeDevice, mDevice and mActivity from the fragment at the
     * moment each step runs.
     */
    class UploadDevieTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * This is the sensor whose range is sent. doInBackground may replace a null here with the
         * humidity bean, and a retry then reuses that bean.
         */
        ResultGetDevice.RsBean data;

        UploadDevieTask(ResultGetDevice.RsBean data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background request starts.
            mActivity.showLoading();
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            // Each request carries the user-based parameters plus the period, the device number,
            // and one sensor's address and range.
            HashMap<String, Object> paramsMap = NetUtils.getParamsMap(mActivity.mApp.getCurrentUser());
            paramsMap.put("uploadPeriod", mChangeDevice.getUploadPeriod());
            paramsMap.put("deviceNumber", mChangeDevice.getDeviceNumber());
            if (data == null && mChangeDevice.getTemperature() == null) {
                // no temperature list: the humidity sensor's range goes with the period instead
                data = mChangeDevice.getHumidity();
            }
            if (data != null) {
                paramsMap.put("maddress", data.getMaddress());
                paramsMap.put("min", data.getMin());
                paramsMap.put("max", data.getMax());
            } else {
                // no sensor given: send the first temperature sensor's range
                paramsMap.put("maddress", mChangeDevice.getTemperature().get(0).getMaddress());
                paramsMap.put("min", mChangeDevice.getTemperature().get(0).getMin());
                paramsMap.put("max", mChangeDevice.getTemperature().get(0).getMax());
            }
            // This blocking request runs on the background thread. A null result or one that is
            // not successful counts as a failure.
            ResultState resultState = NetUtils.get(WebUrlConfig.URL_UPLOAD_DEVICE, paramsMap, ResultState.class);
            if (resultState != null && resultState.isSuccess())
                return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, and the loading indicator is hidden first whatever the
            // result.
            mActivity.hideLoading();
            // The screen was left (or the page taken down) meanwhile: no view to show the answer
            // on. An accepted change is kept for the rows the next view builds from mDevice.
            if (null == getView()) {
                if (result) mDevice = mChangeDevice.copyDevice();
                return;
            }

            // On failure the working copy keeps the unsent edit. One dialog button re-sends the
            // same sensor, and the other restores mDevice and redraws.
            if (!result) {
                new WarnDialog(mActivity, getString(R.string.upload_failed),
                        getString(R.string.upload_failed_tips),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uploadData(data);
                            }
                        },
                        getString(R.string.retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mChangeDevice = mDevice.copyDevice();
                                initView();
                            }
                        }
                ).show();
            } else {
                mDevice = mChangeDevice.copyDevice();
            }
            // Redraws from the working copy in both branches, so after a failure the rows show the
            // unsent values until the restore button is used.
            initView();

        }


    }
}
