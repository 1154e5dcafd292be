/*
 * Shows where a device is, as a marker on a 2D AMap map with an address and a time beneath it. On
 * each resume, init takes one of two paths. When the device has a stored latitude and longitude,
 * it converts them from GPS to map coordinates for the camera and marker, and sends an
 * asynchronous reverse-geocode query that onRegeocodeSearched answers. When either is missing, it
 * starts a low-power location client whose results arrive in onLocationChanged. Both paths set
 * mLatLng before addMarkersToMap reads it, and onPause destroys the client so the next resume can
 * start a fresh one.
 */
package com.ixnelin.h7.detail.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixnelin.h7.R;
import com.ixnelin.h7.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 根据经纬度获取地址信息
 */

public class LocationFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener{

    private MapView mapView;
    private TextView tvAddress ;
    private TextView tvDate;
    private AMap aMap;
    /**
     * Latest position in map coordinates, written by init and onLocationChanged and read by
     * addMarkersToMap, so it must be set before that call.
     */
    LatLng mLatLng;
    /**
     * Built anew on each init that has a stored position, with this fragment as its listener.
     */
    GeocodeSearch geocoderSearch;
    //定位客户端
    public AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Holds the options of the marker placed last.
     */
    private MarkerOptions markerOption;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_device_location, null);
        mapView = (MapView) inflate.findViewById(R.id.map);
        tvAddress = (TextView) inflate.findViewById(R.id.tv_address);
        tvDate = (TextView) inflate.findViewById(R.id.tv_date);
        // MapView needs the fragment's lifecycle passed on: onCreate with the saved state here,
        // then onResume, onPause, onSaveInstanceState and onDestroy in the methods below.
        mapView.onCreate(savedInstanceState);
        LogUtil.e(TAG, "初始化定位");
        return inflate;
    }

    /**
     * Picks a source each time it runs, either the stored position when both latitude and
     * longitude objects exist or live location otherwise. The mlocationClient null check keeps a
     * second client from starting while one is live.
     */
    private void init() {
        aMap = mapView.getMap();
        if (mDevice.getLat() != null && mDevice.getLng() != null) {
            // A stored value that is not a number makes parseDouble throw NumberFormatException
            // out of onResume.
            double lat = Double.parseDouble( mDevice.getLat().getData());
            double lng = Double.parseDouble( mDevice.getLng().getData());
            mLatLng = new LatLng(lat, lng);
            // The camera and marker use the converted point, and the log below prints both the raw
            // and the converted values.
            CoordinateConverter converter  = new CoordinateConverter();
            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标点 LatLng类型
            converter.coord(mLatLng);
            // 执行转换操作
            mLatLng = converter.convert();
            LogUtil.logE(TAG+"lag:"+lat+"   lng:"+lng+"   转换结果："+mLatLng);
            //根据经纬度信息，查询地址信息
            geocoderSearch = new GeocodeSearch(mActivity);
            // The query is built from the raw lat and lng with the GPS flag, not from the
            // converted mLatLng.
            geocoderSearch.setOnGeocodeSearchListener(this);
            //latLonPoint参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            RegeocodeQuery regeocodeQuery=new RegeocodeQuery(new LatLonPoint(lat, lng), 500, GeocodeSearch.GPS);
            //返回一个地址描述
            geocoderSearch.getFromLocationAsyn(regeocodeQuery);
            //移动地图
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(mLatLng, 18, 0, 30));
            // Zoom 18, tilt 0 and bearing 30, in the order CameraPosition takes them;
            // onLocationChanged uses the same camera.
            aMap.moveCamera(update);
            // Placed at once, before the address arrives; onRegeocodeSearched fills the text
            // later.
            addMarkersToMap();
        } else{
            // Reached when getLat or getLng returns null.
            LogUtil.logTemp(TAG+"   设备经纬度出错："+mDevice.getLat()+"    \n"+mDevice.getLng());
            // An existing client keeps running with the options it was given.
            if(mlocationClient == null){
                //初始化定位
                mlocationClient = new AMapLocationClient(mActivity);
                //初始化定位参数
                mLocationOption = new AMapLocationClientOption();
                //设置定位回调监听
                mlocationClient.setLocationListener(this);
                //设置定位模式为低功耗模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                //设置定位间隔,单位毫秒
                mLocationOption.setInterval(2000);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                //启动定位，每隔固定时间发起一次定位请求
                mlocationClient.startLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so the geocode query is resent and the marker redrawn each
        // time the fragment comes back.
        mapView.onResume();
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Destroying and nulling the client stops updates while paused and lets init build a new
        // one on the next resume.
        if(null != mlocationClient){
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new MapView the next time the view is built.
        mapView.onDestroy();
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        // Drops the default marker as a bitmap, doubles its size and places it at mLatLng; each
        // call replaces the marker the map had.
        LogUtil.logTemp(TAG+"   设备经度："+mDevice.getLat()+"   纬度："+mDevice.getLng());

        // defaultMarker with hue 0 gives the stock marker bitmap, whose size sets the scaled size.
        Bitmap bitmap =  BitmapDescriptorFactory.defaultMarker(0).getBitmap();   //获取默认的定位标记
        bitmap = scaleBitmap(2, bitmap);

        markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(mLatLng)
                .draggable(true);

        // clear removes every overlay on the map, not only markers.
        aMap.clear();
        aMap.addMarker(markerOption);

    }

    /**
     * 对marker标注点进行放大缩小
     * @param scale
     * @param bitmap
     * @return
     */
    private Bitmap scaleBitmap(int scale, Bitmap bitmap) {
        // Draws the whole source rect stretched over a new ARGB_8888 bitmap that is scale times
        // larger on each side; for example, a 40 by 60 source at scale 2 becomes 80 by 120.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap newbmp = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        Rect rect1 = new Rect(0, 0, width, height);
        RectF rect2 = new RectF(0, 0, width * scale, height * scale);
        Paint p = new Paint();
        cv.drawBitmap(bitmap, rect1, rect2, p);
        // The passed bitmap is recycled, so callers must use only the returned one.
        bitmap.recycle();

        return newbmp;
    }


    /****以下是逆地理编码回调****/
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Shows the address text, then the time of the stored reading, or hides the time when no
        // stored latitude exists. A failed search (no network) brings no result and leaves both.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null) {
            return;
        }
        // getFormatAddress gives the whole address as one string, and setText shows it as is.
        String regeocodeAddress = result.getRegeocodeAddress().getFormatAddress();
        LogUtil.logE(TAG+"  onRegeocodeSearched 结果："+result.getRegeocodeAddress().getFormatAddress()+"  i："+rCode);
        tvAddress.setText(regeocodeAddress);
        //设备数据的时间
        if(mDevice.getLat() == null){
            tvDate.setVisibility(View.GONE);
            return;
        }
        tvDate.setVisibility(View.VISIBLE);
        // The time shown is the latitude reading's own data time, unformatted.
        tvDate.setText(mDevice.getLat().getDataTime());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Forward-geocode callback that the listener interface requires; this class sends no
        // forward query, so it only logs.
        LogUtil.logE(TAG+"  onGeocodeSearched 结果："+geocodeResult.getGeocodeAddressList()+"  i："+rCode);
    }

    /**************以下是高德定位获取地址信息******************/

    /**
     * 定位结果回调
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means success; other codes and null results leave the view untouched,
            // so the last address stays.
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                aMapLocation.getLocationType();//获取当前定位结果来源
                double latitude = aMapLocation.getLatitude();//获取纬度
                double longitude = aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息

                // Formats the fix's millisecond timestamp in the default time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                String time = df.format(date);//定位时间

                String address = aMapLocation.getAddress();
                tvAddress.setText(address);
                // Made visible here because onRegeocodeSearched can hide it.
                tvDate.setVisibility(View.VISIBLE);
                tvDate.setText(time);

                // Used as is, with no CoordinateConverter step as on the stored-position path.
                mLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                //移动地图
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(mLatLng, 18, 0, 30));
                aMap.moveCamera(update);
                // Each successful update moves the one marker here.
                addMarkersToMap();
            }
        }
    }
}
