/*
 * Shows a BLE device's details and lets the user edit its recording and report settings on a copy
 * of the device. The device passed in (mDevice at view creation, or later through setDevices) is
 * copied, and every picker, text editor and barcode scan writes into the copy's config bean,
 * mCopyConfigBean. The original device, mBleDevice, decides what is shown and whether editing is
 * allowed. The temperature unit is the one setting that is sent out at once and written to the
 * original as well. The public callbacks onConfigChange, onGoogInfoChange and onTemChange refresh
 * the rows on the UI thread, and the first two replace the copy bean with a fresh copy. The edited
 * copy leaves through onPause, which gives it to BleDeviceDetailActivity, and through
 * getCopyDevice.
 */
package com.ixnelin.h7.detail.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.BlePackUtils;
import com.ixnelin.h7.ble.bean.BleConfigBean;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.detail.activitys.BleDeviceDetailActivity;
import com.ixnelin.h7.detail.views.EditTextPicker;
import com.ixnelin.h7.detail.views.TemperatureRangePicker;
import com.ixnelin.h7.detail.views.TemperatureUnitPicker;
import com.ixnelin.h7.detail.views.picker.SinglePicker;
import com.ixnelin.h7.detail.views.picker.popup.ConfirmPopup;
import com.ixnelin.h7.devices.activitys.QRScannerAddActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.setting.views.SettingItem;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Uses mDevice, mActivity and TAG from BaseFragment; mDevice must already be a BleDevice when the
 * view is created, or the cast in onCreateView throws ClassCastException.
 */
public class BleDetailFragment extends BaseFragment {
  @BindView(R.id.item_id)
  SettingItem itemId;
  @BindView(R.id.item_model_name)
  SettingItem itemModelName;
  @BindView(R.id.item_state)
  SettingItem itemState;
  @BindView(R.id.item_waybill_no)
  SettingItem itemWaybillNo;
  @BindView(R.id.item_box_no)
  SettingItem itemBoxNo;
  @BindView(R.id.item_battery)
  SettingItem itemBattery;
  @BindView(R.id.item_tem_unit)
  SettingItem itemTemUnit;
  @BindView(R.id.item_tem)
  SettingItem itemTem;
  @BindView(R.id.item_tem_threshold)
  SettingItem itemTemThreshold;
  @BindView(R.id.item_product_version)
  SettingItem itemProductVersion;
  @BindView(R.id.item_interval)
  SettingItem itemInterval;
  @BindView(R.id.item_deley_time)
  SettingItem itemDeleyTime;
  @BindView(R.id.item_start_mode)
  SettingItem itemStartMode;
  @BindView(R.id.item_timezone_select)
  SettingItem itemTimezoneSelect;
  @BindView(R.id.item_commuca_time)
  SettingItem itemCommucaTime;
  @BindView(R.id.item_pdf_language)
  SettingItem itemPdfLanguage;
  @BindView(R.id.item_pdf_remark)
  SettingItem itemPdfRemark;
  @BindView(R.id.item_warn_mode)
  SettingItem itemWarnMode;
  @BindView(R.id.item_received_man)
  SettingItem itemReceivedMan;
  @BindView(R.id.item_send_man)
  SettingItem itemSendMan;
  @BindView(R.id.item_goods_desc)
  SettingItem itemGoodsDesc;
  @BindView(R.id.item_manual_close)
  SettingItem itemManualClose;
  /**
   * Set in onCreateView and released in onDestroyView.
   */
  Unbinder unbinder;
  /**
   * The device as it was last passed in; its configBean.state decides whether the text editors
   * open, and only the temperature-unit picker writes into its config.
   */
  private BleDevice mBleDevice;
  /**
   * The list index is the stored reportTimeZone value: 0 is zone zero, 1 to 12 are east 1 to 12,
   * and 13 to 24 are west 1 to 12, so a value of 14 shows west 2.
   */
  ArrayList<String> timezonsArrays;
  /**
   * Index 0 (button start) and 1 (app start) are the stored startMode values.
   */
  ArrayList<String> startModeArrays;
  /**
   * The copy that getCopyDevice returns and onPause hands to the activity.
   */
  BleDevice mCopyDevice;
  /**
   * Every editor writes here; onConfigChange and onGoogInfoChange replace it with a new copy,
   * which drops any edits not yet handed back.
   */
  BleConfigBean mCopyConfigBean;
  /**
   * Index 0 is English and 1 is Chinese, matching reportLanguage.
   */
  ArrayList<String> languageArrays;
  /**
   * Offset by one from warnType: warnType 1, 2 and 3 sit at index 0, 1 and 2.
   */
  ArrayList<String> warnTypeArrays;
  /**
   * Index 0 is disabled and 1 is enabled, matching allowButtonShutDown.
   */
  ArrayList<String> allowArrays;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_device_detail_ble, null);
    unbinder = ButterKnife.bind(this, view);
    // mDevice must be set before the view is built; the edits below work on a copy, so the
    // original keeps the device's values until the activity applies the copy.
    mBleDevice = (BleDevice) mDevice;
    mCopyDevice = mBleDevice.copyDevice();
    mCopyConfigBean = mCopyDevice.configBean;
    // Must run after the fragment is attached, since getString needs a context; onConfigChange
    // later indexes timezonsArrays, so these lists must exist before any callback arrives.
    initArray();
    initView();
    itemWaybillNo.setEtNeedChinese(false);
    itemBoxNo.setEtNeedChinese(false);
    itemSendMan.setEtNeedChinese(false);
    itemReceivedMan.setEtNeedChinese(false);
    itemGoodsDesc.setEtNeedChinese(false);
    itemPdfRemark.setEtNeedChinese(false);
    LogUtil.e(TAG, "初始化蓝牙详细");
    return view;
  }

  @Override public void setDevices(ResultGetDevice device) {
    if (device instanceof BleDevice) {
      mDevice = device; // a view made after this starts from this device, not the one at attach
      mBleDevice = (BleDevice) device;
      //创建设置的副本
      mCopyDevice = mBleDevice.copyDevice();
      // mCopyConfigBean is assigned here, in onCreateView and in the config callbacks. The
      // pickers read it directly.
      mCopyConfigBean = mCopyDevice.configBean;
    } else {
      // A device of another type is only logged; the previous device and its copy stay in place.
      LogUtil.logE("这个是Ble的详情页，传错Device:" + device);
    }
  }

  /**
   * The order of each add matters, because a list index is stored directly as the setting's byte
   * value.
   */
  private void initArray() {
    timezonsArrays = new ArrayList<>();
    timezonsArrays.add(getString(R.string.time_zone_zero));
    timezonsArrays.add(getString(R.string.time_zone_east_1));
    timezonsArrays.add(getString(R.string.time_zone_east_2));
    timezonsArrays.add(getString(R.string.time_zone_east_3));
    timezonsArrays.add(getString(R.string.time_zone_east_4));
    timezonsArrays.add(getString(R.string.time_zone_east_5));
    timezonsArrays.add(getString(R.string.time_zone_east_6));
    timezonsArrays.add(getString(R.string.time_zone_east_7));
    timezonsArrays.add(getString(R.string.time_zone_east_8));
    timezonsArrays.add(getString(R.string.time_zone_east_9));
    timezonsArrays.add(getString(R.string.time_zone_east_10));
    timezonsArrays.add(getString(R.string.time_zone_east_11));
    timezonsArrays.add(getString(R.string.time_zone_east_12));
    timezonsArrays.add(getString(R.string.time_zone_west_1));
    timezonsArrays.add(getString(R.string.time_zone_west_2));
    timezonsArrays.add(getString(R.string.time_zone_west_3));
    timezonsArrays.add(getString(R.string.time_zone_west_4));
    timezonsArrays.add(getString(R.string.time_zone_west_5));
    timezonsArrays.add(getString(R.string.time_zone_west_6));
    timezonsArrays.add(getString(R.string.time_zone_west_7));
    timezonsArrays.add(getString(R.string.time_zone_west_8));
    timezonsArrays.add(getString(R.string.time_zone_west_9));
    timezonsArrays.add(getString(R.string.time_zone_west_10));
    timezonsArrays.add(getString(R.string.time_zone_west_11));
    timezonsArrays.add(getString(R.string.time_zone_west_12));
    startModeArrays = new ArrayList<>();
    startModeArrays.add(getString(R.string.button_start));
    startModeArrays.add(getString(R.string.app_start));
    languageArrays = new ArrayList<>();
    languageArrays.add(getString(R.string.english));
    languageArrays.add(getString(R.string.chinese));
    warnTypeArrays = new ArrayList<>();
    warnTypeArrays.add(getString(R.string.single));
    warnTypeArrays.add(getString(R.string.cumulative));
    warnTypeArrays.add(getString(R.string.no_alarm));
    allowArrays = new ArrayList<>();
    allowArrays.add(getString(R.string.diable));
    allowArrays.add(getString(R.string.enable));
  }

  private void initView() {
    LogUtil.e(TAG, "initView,Device:" + mDevice);
    itemId.setSubTitle(mBleDevice.getDeviceNumber());
    itemModelName.setSubTitle(mBleDevice.getFullName());
    // Shows the time stored under last_connect_time, or the current time when none is stored,
    // formatted with the default locale and time zone.
    itemCommucaTime.setSubTitle(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
        mActivity.mSp.getLong("last_connect_time", System.currentTimeMillis())));

    // Waybill and box rows have two actions: the sub icon opens the text editor, and the accessory
    // starts a barcode scan.
    itemWaybillNo.setSubIconClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showEditPicker(itemWaybillNo);
      }
    });
    itemWaybillNo.setAccessoryClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Read in onActivityResult to choose which field the scanned text goes into; only the most
        // recent scan button press is remembered.
        isScanWaybill = true;
        IntentIntegrator integrator =
            new IntentIntegrator(mActivity).setOrientationLocked(false).setCaptureActivity(QRScannerAddActivity.class);
        integrator.initiateScan();
      }
    });
    itemBoxNo.setSubIconClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showEditPicker(itemBoxNo);
      }
    });
    itemBoxNo.setAccessoryClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        isScanWaybill = false;
        IntentIntegrator integrator =
            new IntentIntegrator(mActivity).setOrientationLocked(false).setCaptureActivity(QRScannerAddActivity.class);
        integrator.initiateScan();
      }
    });

    // The remaining text rows open the editor only from their accessory.
    itemSendMan.setAccessoryClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showEditPicker(itemSendMan);
      }
    });
    itemReceivedMan.setAccessoryClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showEditPicker(itemReceivedMan);
      }
    });
    itemGoodsDesc.setAccessoryClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showEditPicker(itemGoodsDesc);
      }
    });
    itemPdfRemark.setAccessoryClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showEditPicker(itemPdfRemark);
      }
    });
  }

  /**
   * Defaults to false, so a scan result that arrives before any scan button is pressed is written
   * to the box number.
   */
  boolean isScanWaybill;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtil.logE(TAG + "  onActivityResult");
    // ZXing returns null for request codes that are not its scan request, so other results pass
    // through without effect.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    if (result != null) {
      String contents = result.getContents();
      LogUtil.logE(TAG + "  " + contents);
      // scan cancelled
      if (contents == null) {
        return;
      }
      if (isScanWaybill) {
        // A new builder is put in place of the old one, so an editor still holding the old builder
        // no longer affects the bean.
        mCopyConfigBean.waybillNo = new StringBuilder();
        mCopyConfigBean.waybillNo.append(contents);
        itemWaybillNo.setSubTitle(contents);
      } else {
        mCopyConfigBean.boxNo = new StringBuilder();
        mCopyConfigBean.boxNo.append(contents);
        itemBoxNo.setSubTitle(contents);
      }
    }
  }

  /**
   * Edits one text field of the copy bean in place; the row decides which builder is edited and
   * how long the input may be.
   */
  private void showEditPicker(final SettingItem item) {
    // Checks the original device's state, not the copy's; any nonzero state means the editor does
    // not open.
    if (mBleDevice.configBean.state != 0) {
      return;
    }
    final StringBuilder stringBuilder;
    // The limit is 50 characters, except 20 for waybill and box numbers.
    int selLength = 50;
    switch (item.getId()) {
      case R.id.item_waybill_no:
        stringBuilder = mCopyConfigBean.waybillNo;
        selLength = 20;
        break;
      case R.id.item_box_no:
        stringBuilder = mCopyConfigBean.boxNo;
        selLength = 20;
        break;
      case R.id.item_send_man:
        stringBuilder = mCopyConfigBean.sendMan;
        break;
      case R.id.item_received_man:
        stringBuilder = mCopyConfigBean.receiveMan;
        break;
      case R.id.item_goods_desc:
        stringBuilder = mCopyConfigBean.goodDesc;
        break;
      // Catches the PDF remark row, and also any other row passed in.
      default:
        stringBuilder = mCopyConfigBean.remark;
        break;
    }
    // The editor starts from the copy's current text for that field.
    EditTextPicker picker = new EditTextPicker(mActivity, stringBuilder.toString(), selLength);
    picker.setOnPickListener(new EditTextPicker.OnPickListener() {
      @Override public void onPicked(String str) {
        // The builder is cleared and refilled instead of replaced, so the object mCopyConfigBean
        // holds gets the new text.
        if (stringBuilder.length() > 0) {
          stringBuilder.delete(0, stringBuilder.length());
        }
        stringBuilder.append(str);
        item.setSubTitle(str);
      }
    });
    picker.show();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The bound views are released here; the device callbacks check isAdded and isVisible before
    // touching rows.
    unbinder.unbind();
  }

  /**
   * Routes clicks on the picker rows; the text rows use listeners set in initView.
   */
  @OnClick({
      R.id.item_tem_threshold, R.id.item_tem_unit, R.id.item_start_mode,
      R.id.item_timezone_select, R.id.item_pdf_language, R.id.item_warn_mode,
      R.id.item_manual_close
  }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.item_tem_threshold:
        showTemperatuePicker();
        break;
      case R.id.item_tem_unit:
        showTemUnitPicker();
        break;
      case R.id.item_start_mode:
        showStartModePicker();
        break;
      case R.id.item_timezone_select:
        showTimezonePicker();
        break;
      case R.id.item_pdf_language:
        showLanguagePicker();
        break;
      case R.id.item_warn_mode:
        showWarnTypePicker();
        break;
      case R.id.item_manual_close:
        showManualClosePicker();
        break;
      default:
        break;
    }
  }

  private void showManualClosePicker() {
    SinglePicker manualClosePicker = new SinglePicker<>(mActivity, allowArrays);
    manualClosePicker.setTitleText(getString(R.string.manual_close));
    // allowButtonShutDown is used directly as the list index, so only 0 or 1 have an entry.
    manualClosePicker.setSelectedIndex(mCopyConfigBean.allowButtonShutDown);
    manualClosePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
      @Override public void onItemPicked(int index, String item) {
        mCopyConfigBean.allowButtonShutDown = (byte) index;
        itemManualClose.setSubTitle(item);
      }
    });
    manualClosePicker.show();
  }

  private void showWarnTypePicker() {
    SinglePicker mWarnTypePicker = new SinglePicker<>(mActivity, warnTypeArrays);
    mWarnTypePicker.setTitleText(getString(R.string.warn_mode));
    // warnType is stored one-based: warnType 2 selects index 1 (cumulative), and picking index 2
    // (no alarm) stores 3.
    mWarnTypePicker.setSelectedIndex(mCopyConfigBean.warnType - 1);
    mWarnTypePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
      @Override public void onItemPicked(int index, String item) {
        mCopyConfigBean.warnType = (byte) (index + 1);
        itemWarnMode.setSubTitle(item);
      }
    });
    mWarnTypePicker.show();
  }

  private void showLanguagePicker() {
    SinglePicker mLanguagePicker = new SinglePicker<>(mActivity, languageArrays);
    mLanguagePicker.setTitleText(getString(R.string.pdf_language));
    mLanguagePicker.setSelectedIndex(mCopyConfigBean.reportLanguage);
    mLanguagePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
      @Override public void onItemPicked(int index, String item) {
        mCopyConfigBean.reportLanguage = (byte) index;
        itemPdfLanguage.setSubTitle(item);
      }
    });
    mLanguagePicker.show();
  }

  private void showStartModePicker() {
    SinglePicker startModePicker = new SinglePicker<>(mActivity, startModeArrays);
    startModePicker.setTitleText(getString(R.string.start_mode));
    // startMode 0 or 1 selects the matching list entry.
    startModePicker.setSelectedIndex(mCopyConfigBean.startMode);
    startModePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
      @Override public void onItemPicked(int index, String item) {
        mCopyConfigBean.startMode = (byte) index;
        itemStartMode.setSubTitle(item);
      }
    });
    startModePicker.show();
  }

  private void showTimezonePicker() {
    SinglePicker picker = new SinglePicker<>(mActivity, timezonsArrays);
    picker.setTitleText(getString(R.string.timezone_select));
    // reportTimeZone is the list index: picking index 5 stores 5, which is east 5.
    picker.setSelectedIndex(mCopyConfigBean.reportTimeZone);
    picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
      @Override public void onItemPicked(int index, String item) {
        mCopyConfigBean.reportTimeZone = (byte) index;
        itemTimezoneSelect.setSubTitle(item);
      }
    });
    picker.show();
  }

  private void showTemUnitPicker() {
    TemperatureUnitPicker picker = new TemperatureUnitPicker(mActivity);
    picker.setTitleText(getString(R.string.tem_unit));
    // The picker opens on the copy's current unit.
    picker.isC = mCopyConfigBean.isC();
    picker.setOnPickListener(new TemperatureUnitPicker.OnPickListener() {
      @Override public void onPicked(boolean isCelsius) {
        itemTemUnit.setSubTitle(getString(isCelsius ? R.string.temperature_unit_c : R.string.temperature_unit_f));
        // Nothing is sent when the user picks the unit already set.
        if (isCelsius != mCopyConfigBean.isC()) {
          if (isCelsius) {
            // In this code reportTemUnit 1 means Celsius and 0 means Fahrenheit.
            mCopyConfigBean.reportTemUnit = 1;
          } else {
            mCopyConfigBean.reportTemUnit = 0;
          }
          // Unlike the other settings, the unit is sent at once and also written to the original
          // config, which is what onTemChange reads to format live readings.
          BlePackUtils.setConfig(new byte[] { 0x03, mCopyConfigBean.reportTemUnit });
          mBleDevice.configBean.reportTemUnit = mCopyConfigBean.reportTemUnit;
        }
        // Only the display changes: the stored threshold bytes stay as they are and are shown
        // again in the chosen unit.
        itemTem.setSubTitle(AppUtils.getTemAndUnit(mBleDevice.getTem(), isCelsius));
        itemTemThreshold.setSubTitle(
            String.format("%s~%s", AppUtils.getTemAndUnit(
                    (float) mCopyConfigBean.warnTemMinH + (float) mCopyConfigBean.warnTemMinL * 0.01f, isCelsius),
                AppUtils.getTemAndUnit(
                    (float) mCopyConfigBean.warnTemMaxH + (float) mCopyConfigBean.warnTemMaxL * 0.01f, isCelsius)));
      }
    });
    picker.show();
  }

  /**
   * Opens the range picker with the copy's thresholds and the device's limits, and on confirm
   * splits each chosen value into the threshold bytes.
   */
  private void showTemperatuePicker() {
    float warnMax = mCopyConfigBean.getWarnMax();
    float warnMin = mCopyConfigBean.getWarnMin();
    // The limits are given as 70 and either -20 (device code 1) or -30, and are passed through
    // getTem with the current unit before being handed to the picker.
    float limtMax = 70;
    float limtMin;
    if (mBleDevice.getDeviceCode() == 1) {
      limtMin = -20;
    } else {
      limtMin = -30;
    }
    TemperatureRangePicker picker;
    picker = new TemperatureRangePicker(mActivity, warnMax, warnMin, AppUtils.getTem(limtMax, mCopyConfigBean.isC()),
        AppUtils.getTem(limtMin, mCopyConfigBean.isC()), mCopyConfigBean.isC());
    picker.setTitleText(getString(R.string.temperature_range));
    picker.setCancelListener(new ConfirmPopup.OnCancelListener() {
      @Override public void onCancel() {

      }
    });
    picker.setOnPickListener(new TemperatureRangePicker.OnPickListener() {
      @Override public void onPicked(String minTem, String maxTem) {
        // Float.parseFloat throws NumberFormatException if the picker returns text that is not a
        // number.
        float warnMinF = Float.parseFloat(minTem);
        float warnMaxF = Float.parseFloat(maxTem);
        // In Fahrenheit mode the chosen values go through getTemFromF before storing, so the bytes
        // stay on the same scale that the display code passes to getTemAndUnit.
        if (!mCopyConfigBean.isC()) {
          warnMinF = AppUtils.getTemFromF(warnMinF);
          warnMaxF = AppUtils.getTemFromF(warnMaxF);
        }
        // The byte cast truncates toward zero, so 25.37 gives 25; values inside the limits fit in
        // a byte's range of -128 to 127.
        mCopyConfigBean.warnTemMaxH = (byte) warnMaxF;
        // Each threshold is split into a whole part and a hundredths part, and read back as H + L
        // * 0.01. For 25.37, H = 25 and L = 37. Java's % keeps the sign, so -5.5 gives H = -5 and
        // L = -50, which reads back as -5.5. The hundredths are rounded, as the float product can
        // lie just under the whole number (8.4 * 100 = 839.99994).
        mCopyConfigBean.warnTemMaxL = (byte) (Math.round(warnMaxF * 100) % 100);
        mCopyConfigBean.warnTemMinH = (byte) warnMinF;
        mCopyConfigBean.warnTemMinL = (byte) (Math.round(warnMinF * 100) % 100);
        // The row shows the stored, converted values, formatted again in the current unit.
        itemTemThreshold.setSubTitle(String.format("%s~%s", AppUtils.getTemAndUnit(warnMinF, mCopyConfigBean.isC()),
            AppUtils.getTemAndUnit(warnMaxF, mCopyConfigBean.isC())));
      }
    });
    picker.show();
  }

  /*************************************************
   * 蓝牙相关操作
   ************************************************/

  @Override public void onPause() {
    // The cast requires the host to be BleDeviceDetailActivity; the copy is handed over on every
    // pause, including when the screen is left.
    super.onPause();
    ((BleDeviceDetailActivity) mActivity).setCopyDevice(mCopyDevice);
  }

  //配置信息改变，更新Device和UI
  public void onConfigChange(final BleDevice device) {
    // Refreshes the settings rows from a device's new config; the work is posted to the UI thread,
    // so the method may be called from another thread.
    LogUtil.logE("onConfigChange：" + device.configBean);
    // A fragment that is not added or not visible ignores the update, and its rows keep the old
    // values until the next callback.
    if (!isAdded() || !isVisible()) {
      return;
    }
    final BleConfigBean configBean = device.configBean;
    // A device without a config bean leaves everything unchanged.
    if (configBean == null) return;
    // The original device's state is updated on the calling thread before the UI work is posted.
    mBleDevice.setState(configBean.state + "");
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // Copying the incoming bean discards any edits made to the previous copy.
        mCopyConfigBean = configBean.copyBean();
        mCopyDevice.configBean = mCopyConfigBean;
        itemInterval.setSubTitle(configBean.recordDuration + "");
        itemDeleyTime.setSubTitle(configBean.recordDeley + "");
        itemState.setSubTitle(mBleDevice.getWorkStatusStr(mActivity));
        itemBattery.setSubTitle((int) device.getBatteryData() + "%");
        itemProductVersion.setSubTitle(
            String.format("V%d.%d.%d", configBean.versionH, configBean.versionM, configBean.versionL));
        boolean celsius = configBean.isC();
        itemTem.setSubTitle(AppUtils.getTemAndUnit(device.getTem(), celsius));
        itemTemUnit.setSubTitle(
            getString(!configBean.isC() ? R.string.temperature_unit_f : R.string.temperature_unit_c));
        itemTemThreshold.setSubTitle(
            String.format("%s~%s", AppUtils.getTemAndUnit((float) configBean.warnTemMinH + (float) configBean.warnTemMinL
                    * 0.01f, celsius),
                AppUtils.getTemAndUnit(
                    (float) configBean.warnTemMaxH + (float) configBean.warnTemMaxL * 0.01f, celsius)));
        itemStartMode.setSubTitle(
            configBean.startMode == 0 ? getString(R.string.button_start) : getString(R.string.app_start));
        // Throws IndexOutOfBoundsException if reportTimeZone is outside 0 to 24.
        itemTimezoneSelect.setSubTitle(timezonsArrays.get(configBean.reportTimeZone));
        // Any nonzero language shows Chinese; in the same way any nonzero startMode shows app
        // start and any nonzero allowButtonShutDown shows enabled.
        itemPdfLanguage.setSubTitle(configBean.reportLanguage == 0 ? getString(R.string.english) : getString(R.string.chinese));
        itemWarnMode.setSubTitle(configBean.getWarnTypeStr(mActivity));
        itemManualClose.setSubTitle(configBean.allowButtonShutDown == 0 ? getString(R.string.diable) : getString(R.string.enable));
        // settings can only be edited while the device is idle
        if (configBean.state == 0) {
          itemTemUnit.setEnabled(true);
          itemTemThreshold.setEnabled(true);
          itemStartMode.setEnabled(true);
          itemTimezoneSelect.setEnabled(true);
          itemPdfLanguage.setEnabled(true);
          itemWarnMode.setEnabled(true);
          itemStartMode.setEnabled(true);
          itemManualClose.setEnabled(true);

          itemWaybillNo.setEnabled(true);
          itemBoxNo.setEnabled(true);
          itemReceivedMan.setEnabled(true);
          itemSendMan.setEnabled(true);
          itemGoodsDesc.setEnabled(true);
          itemPdfRemark.setEnabled(true);
        } else {
          itemTemUnit.setEnabled(false);
          itemTemThreshold.setEnabled(false);
          itemStartMode.setEnabled(false);
          itemTimezoneSelect.setEnabled(false);
          itemPdfLanguage.setEnabled(false);
          itemWarnMode.setEnabled(false);
          itemStartMode.setEnabled(false);
          itemManualClose.setEnabled(false);

          itemWaybillNo.setEnabled(false);
          itemBoxNo.setEnabled(false);
          itemReceivedMan.setEnabled(false);
          itemSendMan.setEnabled(false);
          itemGoodsDesc.setEnabled(false);
          itemPdfRemark.setEnabled(false);
        }
      }
    });
  }

  //回调返回的运单相关信息
  public void onGoogInfoChange(final BleDevice device) {
    // Refreshes the waybill and cargo rows from the device's config; hidden or detached fragments
    // skip it.
    if (!isAdded() || !isVisible()) {
      return;
    }
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // The config is read when the runnable runs, not when the callback is made.
        BleConfigBean config = device.configBean;
        // Replaces the copy bean as onConfigChange does, so pending edits to any setting are lost.
        mCopyConfigBean = config.copyBean();
        mCopyDevice.configBean = mCopyConfigBean;
        LogUtil.logE("onGoogInfoChange：" + mCopyConfigBean);
        // Each of these six builders must be non-null, or toString throws.
        itemWaybillNo.setSubTitle(config.waybillNo.toString());
        itemBoxNo.setSubTitle(config.boxNo.toString());
        itemSendMan.setSubTitle(config.sendMan.toString());
        itemReceivedMan.setSubTitle(config.receiveMan.toString());
        itemGoodsDesc.setSubTitle(config.goodDesc.toString());
        itemPdfRemark.setSubTitle(config.remark.toString());
      }
    });
  }

  //设备数据返回，实时更新
  public void onTemChange(final BleDevice device) {
    // Updates the live temperature; hidden or detached fragments skip it.
    if (!isAdded() || !isVisible()) {
      return;
    }
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // Keeps the copy's reading current, so the device handed back carries the latest
        // temperature.
        mCopyDevice.setTem(device.getTem());
        // Formats the reading with the original config's unit, which the unit picker keeps in
        // step.
        itemTem.setSubTitle(AppUtils.getTemAndUnit(device.getTem(), mBleDevice.configBean.isC()));
      }
    });
  }

  public BleDevice getCopyDevice() {
    // mCopyConfigBean may have been replaced by a callback since the last call. Re-attach it so
    // the returned device carries the latest edits. Before there is a copy it returns null.
    if (mCopyDevice != null) mCopyDevice.configBean = mCopyConfigBean;
    return mCopyDevice;
  }
}
