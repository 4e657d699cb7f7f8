/*
 * Displays the most recent recorded loss location of one device, identified by the address passed
 * in the intent, on a 2D AMap map. A second tab lists up to ten recent records. onCreate builds
 * the title, map, tab group and list, and each onResume reloads the records on a background task.
 * The newest record goes on the map and all of them fill the list. When none exist, a single
 * location fix is fed to the map's location layer through the listener AMap hands over in
 * activate. The MapView lifecycle calls are forwarded from the activity's own and must stay in
 * step with them.
 */
package com.cn.galrorio.activitynew;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.cn.galrorio.R;
import com.cn.galrorio.adapter.LocationListAdapter;
import com.cn.galrorio.db.DeviceLocationTable;
import com.cn.galrorio.db.DeviceLocationTableDBUtil;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.util.GaodeMapUtil2;
import com.cn.galrorio.util.MapTypeChecker;
import com.j256.ormlite.stmt.Where;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.DateUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXToast;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.List;

public class LostGaodeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener , AdapterView.OnItemClickListener, LocationSource {

    /**
     * This intent extra carries the device address, which filters both the record query and the
     * device lookup, so it must be supplied through startActivity.
     */
    public static final String KEY_ADDRESS = "address";
    private MapView mapView;
    private AMap aMap;
    private SegmentedGroup sgModel;
    private ListView lvLocation;
    private String address;
    private LocationListAdapter locationListAdapter;

    public static void startActivity(Context context, String address) {
        context.startActivity(new Intent(context, LostGaodeActivity.class).putExtra(KEY_ADDRESS, address));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_gaode);
        address = getIntent().getStringExtra(KEY_ADDRESS);
        initTitle();
        initMap(savedInstanceState);
        initTab();
        initListView();
    }

    private void initListView() {
        lvLocation = (ListView)findViewById(R.id.lvLocation);
        locationListAdapter = new LocationListAdapter(this);
        lvLocation.setAdapter(locationListAdapter);
        lvLocation.setOnItemClickListener(this);
    }

    private void initTitle() {
        setTitleLeftKeyBack();
        setTitle(getString(R.string.history_lost));
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before getMap is used. onResume,
        // onPause and onDestroy below are forwarded the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        UiSettings mapSetting = aMap.getUiSettings();

        // This zooms relative to the starting level. moveCamera later sets an absolute zoom of 15
        // whenever a record is shown.
        aMap.moveCamera(CameraUpdateFactory.zoomBy(15));

        mapSetting.setScaleControlsEnabled(true);

        mapSetting.setMyLocationButtonEnabled(true);
        //设置定位监听
        aMap.setLocationSource(this);
        //设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_mylocation));
        aMap.setMyLocationStyle(myLocationStyle);

        // This runs in onCreate, which comes before the first onResume and thus before any use of
        // GaodeMapUtil2.getInstance() in toLoadLostRecord.
        GaodeMapUtil2.init(this);
    }

    private void initTab() {
        sgModel = (SegmentedGroup) findViewById(R.id.sgModel);
        sgModel.setOnCheckedChangeListener(this);
    }

    /**
     * 移动到指定地点
     *
     * @param la 纬度
     * @param lo 经度
     */
    public void moveCamera(double la, double lo, String iconPath, String deviceName, String addressName, String date) {
        // Clearing first removes the previous record's marker, so at most one marker is on the
        // map. The adapter set next captures this call's name, address, date and icon path, and
        // the info window shows them.
        aMap.clear();
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {


            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes AMap use its default window frame and fill it with the
                // view from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                android.widget.ImageView ivInfoIcon = (android.widget.ImageView)v.findViewById(R.id.ivInfoIcon);
                TextView tvInfoTitle = (TextView) v.findViewById(R.id.tvInfoTitle);
                TextView tvInfoTime = (TextView) v.findViewById(R.id.tvInfoTime);
                TextView tvInfoLocation = (TextView) v.findViewById(R.id.tvInfoLocation);
                tvInfoTitle.setText(deviceName);
                tvInfoLocation.setText(addressName);
                tvInfoTime.setText(date);
                // Falls back to the bundled device icon when no path is stored or the file no
                // longer exists on disk.
                if (iconPath != null && new File(iconPath).exists()){
                    ivInfoIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
                }else{
                    ivInfoIcon.setImageResource(R.mipmap.ic_device_icon);
                }

                v.isShown();

                return v;
            }
        });
        LatLng latLng = new LatLng(la, lo);
        // Title and snippet stay empty because the text comes from the custom content view.
        // showInfoWindow below causes that view to be built.
        final Marker marker =  aMap.addMarker(new MarkerOptions().position(latLng)
                .title("")
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location))
                .draggable(true));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        marker.showInfoWindow();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The left tab shows the map and the right tab shows the record list; only one of the two
        // views is visible at a time.
        switch (checkedId){
            case R.id.rbLeft:
                setTitle(R.string.history_lost);
                setViewVisibility(lvLocation,false);
                setViewVisibility(mapView,true);
                break;
            case R.id.rbRight:
                setTitle(getString(R.string.history_lost_record));
                setViewVisibility(lvLocation,true);
                setViewVisibility(mapView,false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Records reload on every resume, so records added while the activity was paused appear
        // when it returns.
        toLoadLostRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void toLoadLostRecord() {
        new AsyncTask<Void, Void, List<DeviceLocationTable>>() {
            @Override
            protected List<DeviceLocationTable> doInBackground(Void... params) {
                List<DeviceLocationTable> list = null;
                try {
                    // Sorts newest first by id and returns at most ten rows. Rows must match this
                    // device and the map type MapTypeChecker reports now, so records stored under
                    // another map type are not shown.
                    Where<DeviceLocationTable, Integer> where = DeviceLocationTableDBUtil.getInstance()
                            .getDao().queryBuilder()
                            .orderBy("id", false)
                            .limit(10L)
                            .where()
                            .eq("deviceAddress", address)
                            .and()
                            .eq("mapType", MapTypeChecker.getMapType(LostGaodeActivity.this));
                    list = where.query();
                } catch (Exception e) {
                    // On any query error, list stays null, and onPostExecute treats that the same
                    // as no records.
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceLocationTable> deviceLocationTables) {
                if (deviceLocationTables != null && deviceLocationTables.size() > 0){
                    // Index 0 has the highest id, so it is the most recently stored record, and it
                    // goes on the map. The full list of up to ten feeds the list tab.
                    DeviceLocationTable locationTable = deviceLocationTables.get(0);
                    toShowLocation(locationTable);
                    locationListAdapter.setList(deviceLocationTables);
                    aMap.getUiSettings().setMyLocationButtonEnabled(false);
                }else{
                    MXToast.tip(R.string.no_record);
                    DebugLog.e("开始定位");
                    // With no record, the device's own position is shown instead. The listener
                    // forwards only the first fix and then stops locating, so this is a one-shot
                    // request. If activate has not yet supplied mListener, that fix is dropped.
                    GaodeMapUtil2.getInstance().setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            DebugLog.e("定位成功"+aMapLocation.toString());
                            if (mListener != null){
                                mListener.onLocationChanged(aMapLocation);
                            }
                            GaodeMapUtil2.getInstance().stopLocation();
                        }
                    });
                    GaodeMapUtil2.getInstance().startLocation();
                }
            }
        }.execute();


    }

    private void toShowLocation(DeviceLocationTable locationTable) {
        String name = null;
        String iconPath = null;
        try {
            // Looks up the device by address for its name and icon. If no row matches, get(0)
            // throws and the catch leaves both null, so the info window shows an empty title and
            // the default icon.
            DeviceTable deviceTable = DeviceTableDBUtil.getInstance().getDao().queryForEq("address", locationTable.getDeviceAddress()).get(0);
            iconPath = deviceTable.getIconPath();
            name = deviceTable.getName();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The lost time is formatted as yyyy-MM-dd HH:mm:ss for the info window.
        moveCamera(locationTable.getLostLatitude(), locationTable.getLostLongitude(),iconPath,name, locationTable.getLostLocation(), DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss",locationTable.getLostTime()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching to the left tab first makes the map visible, because the group's change
        // listener swaps the views, before the tapped record is drawn on it.
        sgModel.check(R.id.rbLeft);
        DeviceLocationTable item = locationListAdapter.getItem(position);
        toShowLocation(item);
    }

    private OnLocationChangedListener mListener;
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // AMap passes in the listener through which location fixes reach the map's my-location
        // layer. Until it does, mListener is null.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

    }
}
