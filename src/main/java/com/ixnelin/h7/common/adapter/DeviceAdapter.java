/*
 * Fills the rows of a device list through a BaseAdapter, one row per ResultGetDevice entry.
 * getView reuses a recycled row when it is given one, and finds that row's ButterKnife-bound
 * ViewHolder in the view's tag. It then renders one of two kinds of entry. A BLE device may be a
 * placeholder with a progress bar until it has a name or MAC. Any other device shows its
 * temperature, humidity and battery readings with online or offline icons. Because rows are
 * reused, visibility is set explicitly in each case rather than left to the inflated layout's
 * defaults.
 */
package com.ixnelin.h7.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.utils.AppUtils;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to resolve strings for the work status and the second-probe
     * temperature.
     */
    private BaseActivity mContext;
    /**
     * Held by reference; getCount, getItem and getView all read it, so it must be non-null while
     * the list is shown.
     */
    private List<ResultGetDevice> mDevices;

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the list shows the new
     * entries only after a refresh is requested separately.
     */
    public void setmDevices(List<ResultGetDevice> list) {
        this.mDevices = list;
    }

    public DeviceAdapter(BaseActivity context, List<ResultGetDevice> devices) {
        mContext = context;
        mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means there is no row to recycle. The item layout is inflated with no
        // parent, and its holder is stored as the tag so that later recycling can find it.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.item_devices_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled rows come from this method, so their tag is the ViewHolder stored when they
            // were inflated.
            holder = (ViewHolder) view.getTag();
        }
        // BleDevice is told apart by the instanceof test below.
        final ResultGetDevice device = mDevices.get(position);
        // The device number is set before branching, so both kinds of entry show it.
        holder.tvDeviceId.setText(device.getDeviceNumber());
        if (device instanceof BleDevice) {
            BleDevice bleDevice = (BleDevice) device;
            // A BLE entry with neither name nor MAC is a placeholder: the content is hidden and
            // only the progress bar may show, as isShowPb decides.
            if (bleDevice.getName() == null && bleDevice.getMac() == null) {
                holder.rlContent.setVisibility(View.INVISIBLE);
                if (bleDevice.isShowPb) {
                    holder.pbLoading.setVisibility(View.VISIBLE);
                } else {
                    holder.pbLoading.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.rlContent.setVisibility(View.VISIBLE);
                holder.pbLoading.setVisibility(View.INVISIBLE);
                holder.tvDeviceName.setText(bleDevice.getFullName());
                // BLE rows show temperature only; the humidity slot is hidden.
                holder.llHumidity.setVisibility(View.INVISIBLE);
                String temText = AppUtils.getTemAndUnit(bleDevice.getTem());
                String temMaxText = AppUtils.getTemAndUnit(bleDevice.getTemMax());
                String temMinText = AppUtils.getTemAndUnit(bleDevice.getTemMin());
                holder.llTemperature.setVisibility(View.VISIBLE);
                holder.tvTemperature.setText(temText);
                // The range text puts the minimum first, then the maximum, joined by a tilde, each
                // formatted by getTemAndUnit.
                holder.tvTemperatureScope.setText(temMinText + "~" + temMaxText);
                if (bleDevice.isWarning()) {
                    holder.imTemperature.setImageResource(R.drawable.temperature_warn);
                } else {
                    holder.imTemperature.setImageResource(R.drawable.temperature);
                }
                // Battery buckets: 0 gives the plain icon, 1 to 24 gives level 1, 25 to 39 level
                // 2, 40 to 59 level 3, 60 to 79 level 4, and 80 or more level 5. For example, 50
                // gives battery_3. A byte is signed, so a negative value falls into level 1.
                byte battery = bleDevice.getBatteryData();
                if (battery == 0) {
                    holder.imBattery.setImageResource(R.drawable.battery);
                } else if (battery < 25) {
                    holder.imBattery.setImageResource(R.drawable.battery_1);
                } else if (battery < 40) {
                    holder.imBattery.setImageResource(R.drawable.battery_2);
                } else if (battery < 60) {
                    holder.imBattery.setImageResource(R.drawable.battery_3);
                } else if (battery < 80) {
                    holder.imBattery.setImageResource(R.drawable.battery_4);
                } else {
                    holder.imBattery.setImageResource(R.drawable.battery_5);
                }
                holder.tvDeviceState.setText(bleDevice.getWorkStatusStr(mContext));
                // A null update time hides the date; INVISIBLE rather than GONE keeps the row's
                // height the same.
                if (bleDevice.getUpdateTime() != null) {
                    holder.tvDeviceRefressDate.setVisibility(View.VISIBLE);
                    holder.tvDeviceRefressDate.setText(bleDevice.getUpdateTime());
                } else {
                    holder.tvDeviceRefressDate.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // A recycled placeholder row left its content hidden and may have shown the progress bar.
            holder.rlContent.setVisibility(View.VISIBLE);
            holder.pbLoading.setVisibility(View.INVISIBLE);
            holder.tvDeviceName.setText(device.getName());
            // Humidity is shown only when it is present and its reading and limits all parse as
            // numbers. Offline takes precedence over the warning state when the icon is picked.
            if (device.getHumidity() != null && isNumeric(device.getHumidity())) {
                if ("1".equals(device.getHumidity().getIsOffline())) {
                    holder.imHumidity.setImageResource(R.drawable.humidity_offline);
                } else if ("1".equals(device.getHumidity().getState())) {
                    holder.imHumidity.setImageResource(R.drawable.humidity_warn);
                } else {
                    holder.imHumidity.setImageResource(R.drawable.humidity);
                }
                holder.llHumidity.setVisibility(View.VISIBLE);
                // The reading and the range get percent signs; for example, data 45 with min 30
                // and max 60 give "45%" and "30%~60%".
                holder.tvHumidity.setText(device.getHumidity().getData() + "%");
                holder.tvHumidityScope.setText(device.getHumidity().getMin() + "%~" + device.getHumidity().getMax() + "%");
            } else {
                holder.llHumidity.setVisibility(View.INVISIBLE);
            }
            // Only the first temperature entry fills the temperature slot; a null or empty list
            // hides it.
            if (device.getTemperature() != null && !device.getTemperature().isEmpty()) {
                ResultGetDevice.RsBean rsBean = device.getTemperature().get(0);
                if ("1".equals(rsBean.getIsOffline())) {
                    holder.imTemperature.setImageResource(R.drawable.temperature_offline);
                } else if ("1".equals(rsBean.getState())) {
                    holder.imTemperature.setImageResource(R.drawable.temperature_warn);
                } else {
                    holder.imTemperature.setImageResource(R.drawable.temperature);
                }
                String temText = AppUtils.getTemAndUnit(rsBean.getData());
                String temMaxText = AppUtils.getTemAndUnit(rsBean.getMax());
                String temMinText = AppUtils.getTemAndUnit(rsBean.getMin());
                holder.llTemperature.setVisibility(View.VISIBLE);
                holder.tvTemperature.setText(temText);
                holder.tvTemperatureScope.setText(temMinText + "~" + temMaxText);
                if (device.getTemperature().size() > 1) {
                    // A second temperature probe is shown in the humidity slot
                    ResultGetDevice.RsBean rsBean1 = device.getTemperature().get(1);
                    if ("1".equals(rsBean1.getIsOffline())) {
                        holder.imHumidity.setImageResource(R.drawable.temperature_offline);
                    } else if ("1".equals(rsBean1.getState())) {
                        holder.imHumidity.setImageResource(R.drawable.temperature_warn);
                    } else {
                        holder.imHumidity.setImageResource(R.drawable.temperature);
                    }
                    holder.llHumidity.setVisibility(View.VISIBLE);
                    // The second probe's reading goes through the temperature_c string resource,
                    // while its range appends ℃ to the raw min and max instead of using
                    // getTemAndUnit.
                    holder.tvHumidity.setText(mContext.getString(R.string.temperature_c, rsBean1.getData()));
                    holder.tvHumidityScope.setText(rsBean1.getMin() + "℃~" + rsBean1.getMax() + "℃");
                }
            } else {
                holder.llTemperature.setVisibility(View.INVISIBLE);
            }
            // isOffline "0" selects the normal battery icons, and any other value selects the
            // offline set. A missing battery entry shows the empty icon of whichever set applies.
            if (device.getIsOffline().equals("0")) {
                if (device.getBattery() != null) {
                    // A decimal battery string such as "85.5" is read as it is; Float.parseFloat
                    // throws on a null or non-numeric one.
                    float battery = Float.parseFloat(device.getBattery().getData());
                    // Here the lowest level ends at 20: 0 is empty, below 20 is level 1, then the
                    // cut-offs are 40, 60 and 80. For example, 35 gives battery_2, and 85.5 gives
                    // battery_5.
                    if (battery == 0) {
                        holder.imBattery.setImageResource(R.drawable.battery);
                    } else if (battery < 20) {
                        holder.imBattery.setImageResource(R.drawable.battery_1);
                    } else if (battery < 40) {
                        holder.imBattery.setImageResource(R.drawable.battery_2);
                    } else if (battery < 60) {
                        holder.imBattery.setImageResource(R.drawable.battery_3);
                    } else if (battery < 80) {
                        holder.imBattery.setImageResource(R.drawable.battery_4);
                    } else {
                        holder.imBattery.setImageResource(R.drawable.battery_5);
                    }
                } else {
                    holder.imBattery.setImageResource(R.drawable.battery);
                }

            } else {
                if (device.getBattery() != null) {
                    // The same buckets as the online case, mapped to the offline icons.
                    float battery = Float.parseFloat(device.getBattery().getData());
                    if (battery == 0) {
                        holder.imBattery.setImageResource(R.drawable.battery_offline);
                    } else if (battery < 20) {
                        holder.imBattery.setImageResource(R.drawable.battery_offline_1);
                    } else if (battery < 40) {
                        holder.imBattery.setImageResource(R.drawable.battery_offline_2);
                    } else if (battery < 60) {
                        holder.imBattery.setImageResource(R.drawable.battery_offline_3);
                    } else if (battery < 80) {
                        holder.imBattery.setImageResource(R.drawable.battery_offline_4);
                    } else {
                        holder.imBattery.setImageResource(R.drawable.battery_offline_5);
                    }
                } else {
                    holder.imBattery.setImageResource(R.drawable.battery_offline);
                }
            }
            // The status and update time are filled the same way as for BLE rows, so a recycled
            // row always gets both reset.
            holder.tvDeviceState.setText(device.getWorkStatusStr(mContext));
            if (device.getUpdateTime() != null) {
                holder.tvDeviceRefressDate.setVisibility(View.VISIBLE);
                holder.tvDeviceRefressDate.setText(device.getUpdateTime());
            } else {
                holder.tvDeviceRefressDate.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Whether the humidity's reading and limits all read as numbers; a row with an empty or
     * non-numeric one shows no humidity.
     */
    private static boolean isNumeric(ResultGetDevice.RsBean humidity) {
        try {
            Float.parseFloat(humidity.getData());
            Float.parseFloat(humidity.getMax());
            Float.parseFloat(humidity.getMin());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Caches the row's views so recycled rows skip the lookups. Its fields are filled through the
     * generated binding class, which requires each id to be present in the layout.
     */
    class ViewHolder {
        @BindView(R.id.tv_device_id)
        TextView tvDeviceId;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_device_refress_date)
        TextView tvDeviceRefressDate;
        @BindView(R.id.tv_device_state)
        TextView tvDeviceState;
        @BindView(R.id.tv_temperature)
        TextView tvTemperature;
        @BindView(R.id.tv_temperature_scope)
        TextView tvTemperatureScope;
        @BindView(R.id.tv_humidity)
        TextView tvHumidity;
        @BindView(R.id.tv_humidity_scope)
        TextView tvHumidityScope;
        @BindView(R.id.im_battery)
        ImageView imBattery;
        @BindView(R.id.im_temperature)
        ImageView imTemperature;
        @BindView(R.id.im_humidity)
        ImageView imHumidity;
        @BindView(R.id.rl_content)
        RelativeLayout rlContent;
        @BindView(R.id.pb_device_search)
        ProgressBar pbLoading;
        @BindView(R.id.ll_temperature)
        LinearLayout llTemperature;
        @BindView(R.id.ll_humidity)
        LinearLayout llHumidity;

        ViewHolder(View view) {
            // Binding happens in the constructor, so each field is set before getView reads it; a
            // layout lacking any of the ids fails here.
            ButterKnife.bind(this, view);
        }
    }

}
