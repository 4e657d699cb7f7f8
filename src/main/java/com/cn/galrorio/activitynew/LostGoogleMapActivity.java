/*
 * Shows where one device, chosen by the address passed in the intent, was recorded as lost, either
 * on a Google map or in a list, switched by a segmented control. Each onResume loads up to ten of
 * the newest matching records on a background thread. The list adapter gets all of them, and the
 * newest is drawn as a single marker with an info window. The map arrives asynchronously in
 * onMapReady while the records arrive in onPostExecute, so whichever comes second draws the
 * marker: moveCamera does nothing while mMap is null, and onMapReady draws the adapter's first
 * record if one is already loaded. The MapView's lifecycle calls are forwarded from the activity's
 * own.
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
import android.widget.Toast;

import com.cn.galrorio.R;
import com.cn.galrorio.adapter.LocationListAdapter;
import com.cn.galrorio.db.DeviceLocationTable;
import com.cn.galrorio.db.DeviceLocationTableDBUtil;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.util.MapTypeChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.DateUtils;
import com.selletor.library.app.utils.MXToast;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.List;

/**
 * 丢失记录、地图
 */
public class LostGoogleMapActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, OnMapReadyCallback,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key whose value is the device address; it filters the record query and is used
     * to look up the device's name and icon.
     */
    public static final String KEY_ADDRESS = "address";
    private SegmentedGroup sgModel;
    private String address;

    public static void startActivity(final Context context, String address) {
        context.startActivity(new Intent(context, LostGoogleMapActivity.class)
                .putExtra(KEY_ADDRESS, address));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_google);
        // Read once here and reused by every reload in toLoadLostRecord.
        address = getIntent().getStringExtra(KEY_ADDRESS);
        initTitle();
        initMap(savedInstanceState);
        initTab();
        // The list adapter is created last, so onMapReady checks it for null before reading from
        // it.
        initListView();
    }

    private ListView lvLocation;
    private LocationListAdapter locationListAdapter;

    /**
     * The adapter stays empty until toLoadLostRecord fills it, and row taps go to onItemClick.
     */
    private void initListView() {
        lvLocation = (ListView) findViewById(R.id.lvLocation);
        locationListAdapter = new LocationListAdapter(this);
        lvLocation.setAdapter(locationListAdapter);
        lvLocation.setOnItemClickListener(this);
    }

    private void initTitle() {
        setTitleLeftKeyBack();
        setTitle(R.string.history_lost);
    }

    private MapView gMapView;
    private GoogleMap mMap;

    private void initMap(Bundle savedInstanceState) {
        gMapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded to it. Here the saved bundle is passed
        // in, paired with onSaveInstanceState, onResume, onPause and onDestroy below.
        gMapView.onCreate(savedInstanceState);
        // Until onMapReady stores the map in mMap, every moveCamera call returns without drawing.
        gMapView.getMapAsync(this);
        /**
         * 初始化谷歌地图
         */
        if (checkPlayServices()) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state in the same bundle that onCreate hands back to it when the
        // activity is recreated.
        gMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Request code the Play services error dialog reports back with.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * Returns true only for SUCCESS. A recoverable error shows the Play services dialog, and any
     * other error shows a toast and finishes the activity; both return false. Because onResume
     * calls it as well, the dialog can appear again on every resume.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The checked segment decides whether the map or the list is visible, through
     * onCheckedChanged.
     */
    private void initTab() {
        sgModel = (SegmentedGroup) findViewById(R.id.sgModel);
        sgModel.setOnCheckedChangeListener(this);
    }

    /**
     * 刷新谷歌地图相机
     *
     * @param lat          纬度
     * @param lng          经度
     * @param iconPath     设备图标路径
     * @param name         设备名称
     * @param locationText 位置名称
     * @param timeText     异常时间
     */
    public void moveCamera(double lat, double lng, final String iconPath,
                           final String name, final String locationText, final String timeText) {
        // Until the map arrives; onMapReady then shows the newest record.
        if (mMap == null) {
            return;
        }
        // Clears the previous marker so that only one record is ever marked on the map.
        mMap.clear();
        // The adapter is replaced on every call so that the window shows this call's values.
        // getInfoWindow returns null, so the default window frame is kept and only its contents
        // come from getInfoContents.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(
                        R.layout.info_window_layout, null);
                ImageView ivInfoIcon = (ImageView) v
                        .findViewById(R.id.ivInfoIcon);
                TextView tvInfoTitle = (TextView) v
                        .findViewById(R.id.tvInfoTitle);
                TextView tvInfoTime = (TextView) v.findViewById(R.id.tvInfoTime);
                TextView tvInfoLocation = (TextView) v
                        .findViewById(R.id.tvInfoLocation);
                tvInfoTitle.setText(name);
                tvInfoLocation.setText(locationText);
                tvInfoTime.setText(timeText);
                // A null path or a missing file falls back to the bundled device icon instead of
                // decoding a bitmap.
                if (iconPath == null || !(new File(iconPath).exists())) {
                    ivInfoIcon.setImageResource(R.mipmap.ic_device_icon);
                } else {
                    ivInfoIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
                }
                return v;
            }
        });
        LatLng latLng = new LatLng(lat, lng);
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(latLng).title("").snippet("")
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_location))
                .draggable(true));
        // The window is opened at once, so the details show without the user tapping the marker.
        marker.showInfoWindow();
        // Move the map so that it is centered
        // on the destination
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // rbLeft shows the map and rbRight shows the list, each with its own title; any other id
        // changes nothing.
        switch (checkedId) {
            case R.id.rbLeft:
                setTitle(R.string.history_lost);
                setViewVisibility(lvLocation, false);
                setViewVisibility(gMapView, true);
                break;
            case R.id.rbRight:
                setTitle(R.string.history_lost_record);
                setViewVisibility(lvLocation, true);
                setViewVisibility(gMapView, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records are reloaded on every resume, so ones saved while the screen was away appear;
        // after that comes the Play services check, then the map's own resume.
        toLoadLostRecord();
        checkPlayServices();
        gMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gMapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gMapView.onPause();
    }

    private void toLoadLostRecord() {
        // The database query runs off the main thread; the adapter and the map are only touched in
        // onPostExecute, on the main thread.
        new AsyncTask<Void, Void, List<DeviceLocationTable>>() {
            @Override
            protected List<DeviceLocationTable> doInBackground(Void... voids) {
                List<DeviceLocationTable> tables = null;
                try {
                    // Sorting by id in descending order puts the newest record first, and at most
                    // ten rows are kept, limited to this device's address and to the map type
                    // MapTypeChecker reports at this moment.
                    tables = DeviceLocationTableDBUtil.getInstance().getDao()
                            .queryBuilder().orderBy("id", false)
                            .limit(10l).where().eq("deviceAddress", address)
                            .and()
                            .eq("mapType",
                                    MapTypeChecker.getMapType(LostGoogleMapActivity.this))
                            .query();
                } catch (Exception e) {
                    // On any failure tables stays null, which onPostExecute treats the same as no
                    // records.
                    e.printStackTrace();
                }
                return tables;
            }

            @Override
            protected void onPostExecute(List<DeviceLocationTable> deviceLocationTables) {
                // On null or empty results only a tip is shown, and the list keeps whatever it
                // held before. Element 0 is the newest because of the descending order.
                if (deviceLocationTables != null && deviceLocationTables.size() > 0) {
                    DeviceLocationTable deviceLocationTable = deviceLocationTables.get(0);
                    toShowLocation(deviceLocationTable);
                    locationListAdapter.setList(deviceLocationTables);
                } else {
                    MXToast.tip(R.string.no_record);
                }
            }
        }.execute();
    }

    private void toShowLocation(DeviceLocationTable deviceLocationTable) {
        String iconPath = null;
        String name = null;
        try {
            // If the device query fails or matches nothing, get(0) throws, so iconPath and name
            // stay null and the info window shows the default icon and no name.
            DeviceTable table = DeviceTableDBUtil.getInstance().getDao()
                    .queryForEq("address", deviceLocationTable.getDeviceAddress()).get(0);
            iconPath = table.getIconPath();
            name = table.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        moveCamera(deviceLocationTable.getLostLatitude(), deviceLocationTable.getLostLongitude(), iconPath, name,
                deviceLocationTable.getLostLocation(), DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss",
                        deviceLocationTable.getLostTime()));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the check below, because toShowLocation reaches moveCamera, which needs
        // mMap set.
        mMap = googleMap;
        // Records that loaded before the map: the newest goes on it now.
        if (locationListAdapter != null && locationListAdapter.getCount() > 0) {
            toShowLocation(locationListAdapter.getItem(0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Checking rbLeft fires onCheckedChanged, which hides the list and shows the map before
        // the tapped record is drawn.
        sgModel.check(R.id.rbLeft);
        DeviceLocationTable item = locationListAdapter.getItem(position);
        toShowLocation(item);
    }
}
