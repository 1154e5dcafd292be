/*
 * Hosts three device pages (detail, data, location) in a pager that is switched by a row of tabs.
 * init inflates and binds the layout, keeps the device passed in the intent, fills mFragments in
 * page order and installs the adapter. The generated binding sends taps on the tab rows and the
 * back button to onClick. Each select method moves the pager and marks exactly one tab row as
 * selected, so the page index and the tab highlight change together.
 */
package com.ixnelin.h7.detail.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.fragments.DataFragment;
import com.ixnelin.h7.detail.fragments.DetailFragment;
import com.ixnelin.h7.detail.fragments.LocationFragment;
import com.ixnelin.h7.detail.views.NoScrollViewPager;
import com.ixnelin.h7.devices.bean.ResultGetDevice;

import java.util.ArrayList;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    DetailFragment mDetailFragment;
    DataFragment mDataFragment;
    LocationFragment mLocationFragment;

    /**
     * Filled from the "extra_device" intent extra; it stays null when the extra is absent.
     */
    ResultGetDevice mDevice;

    /**
     * List order fixes the page indices: 0 detail, 1 data, 2 location, matching the indices passed
     * to setCurrentItem in the select methods.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();

    @BindView(R.id.vp_pages)
    NoScrollViewPager vpPage;

    @BindView(R.id.ll_detail)
    LinearLayout llDetail;
    @BindView(R.id.ll_data)
    LinearLayout llData;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.ll_tab)
    LinearLayout llTab;


    @Override
    protected void init() {
        setContentView(R.layout.activity_device_detail);
        // Binding has to come before vpPage is used a few lines below, or that field would still
        // be null.
        ButterKnife.bind(this);

        mDevice = ((ResultGetDevice) getIntent().getSerializableExtra("extra_device"));

        mDataFragment = new DataFragment();
        mDetailFragment = new DetailFragment();
        mLocationFragment = new LocationFragment();
        mFragments.add(mDetailFragment);
        mFragments.add(mDataFragment);
        mFragments.add(mLocationFragment);
        vpPage.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        vpPage.setScroll(false);

        // The screen opens on page 0 with the detail tab highlighted.
        selectDetail();
    }

    /**
     * Ids not listed in the switch do nothing; im_back closes the activity.
     */
    @OnClick({R.id.im_back, R.id.ll_data, R.id.ll_detail, R.id.ll_location})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.ll_data:
                selectData();
                break;
            case R.id.ll_detail:
                selectDetail();
                break;
            case R.id.ll_location:
                selectLocation();
                break;
        }
    }

    /**
     * 选择位置
     */
    private void selectLocation() {
        // Index 2 is mLocationFragment, the third item added in init.
        vpPage.setCurrentItem(2);
        llDetail.setSelected(false);
        llData.setSelected(false);
        llLocation.setSelected(true);
    }

    /**
     * 选择详情
     */
    private void selectDetail() {
        vpPage.setCurrentItem(0);
        llDetail.setSelected(true);
        llData.setSelected(false);
        llLocation.setSelected(false);
    }

    /**
     * 选择数据
     */
    private void selectData() {
        vpPage.setCurrentItem(1);
        llDetail.setSelected(false);
        llData.setSelected(true);
        llLocation.setSelected(false);
    }


    /**
     * Returns the device taken from the intent, or null if none was passed.
     */
    public ResultGetDevice getDevice() {
        return mDevice;
    }

    //============Adapter============
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already attached, and each call returns the same prebuilt instance from the list.
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
