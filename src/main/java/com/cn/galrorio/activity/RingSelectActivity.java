/*
 * Lists three ring tones for the current device, marks the stored choice with a checkbox, and
 * saves a new choice per device address as soon as a row is tapped. Each tap also plays the tone
 * as a preview through one MediaPlayer. That player is stopped and released before the next tone
 * starts and when the screen closes.
 */
package com.cn.galrorio.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.galrorio.R;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.Setting;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.MXToast;

public class RingSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvRingList;
    private SingleSelectAdapter singleSelectAdapter;
    private MediaPlayer player;
    /**
     * Address of the device from CurrentDevice, used as the key for the stored ring index.
     */
    private String address;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RingSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing current device throws here; the user is told it is not connected and the
        // screen is closed.
        try {
            address = CurrentDevice.getCurrentDevice().getAddress();
        } catch (Exception e) {
            MXToast.tip(R.string.unconnect);
            finish();
        }
        setContentView(R.layout.activity_ring_select);
        initTitle();
        initView();

    }

    private void initView() {
        lvRingList = findViewById(R.id.lvRingList);

        singleSelectAdapter = new SingleSelectAdapter(this);
        singleSelectAdapter.addItem(getString(R.string.ring_1));
        singleSelectAdapter.addItem(getString(R.string.ring_2));
        singleSelectAdapter.addItem(getString(R.string.ring_3));
        // Row order matches the stored index, so 0, 1 and 2 are the three tones added above.
        singleSelectAdapter.setCurrentSelectPosition(Setting.getRing(address));

        lvRingList.setAdapter(singleSelectAdapter);
        lvRingList.setOnItemClickListener(this);
    }

    private void initTitle() {
        setTitle(getString(R.string.ring_choice));
        setTitleLeftKeyBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the row index, which SettingActivity uses to pick the tone name.
        // Positions outside 0 to 2 keep ring_1 for the preview.
        singleSelectAdapter.setCurrentSelectPosition(position);
        Setting.setRing(position, address);
        int raw = R.raw.ring_1;
        switch (position) {
            case 0:
                raw = R.raw.ring_1;
                break;
            case 1:
                raw = R.raw.ring_2;
                break;
            case 2:
                raw = R.raw.ring_3;
                break;
            default:
                break;
        }
        try {
            // The previous preview is released first, so only one player exists at a time. A
            // failure to create or start it is ignored and leaves no tone playing.
            toCloseIfPlay();
            player = MediaPlayer.create(this, raw);
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Setting player to null makes repeat calls do nothing, so onDestroy can call this after any
     * number of previews.
     */
    private void toCloseIfPlay() {
        try {
            if (null != player) {
                player.stop();
                player.release();
                player = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        toCloseIfPlay();
    }

    /**
     * Draws one row per tone name with a checkbox that is checked only for currentSelectPosition.
     */
    class SingleSelectAdapter extends MyBaseAdapter<String> {

        public SingleSelectAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_ring_list;
        }

        @Override
        protected void onItemInflate(int position, String item, BaseViewHolder viewHolder, View rootView) {
            viewHolder.setTextView(R.id.tvTitle, item);
            CheckBox cbSelect = (CheckBox) viewHolder.getView(R.id.cbSelect);
            if (position == currentSelectPosition) {
                cbSelect.setChecked(true);
            } else {
                cbSelect.setChecked(false);
            }
        }

        private int currentSelectPosition;

        /**
         * Redraws the list so the old row's checkbox clears and the new one is checked.
         */
        public void setCurrentSelectPosition(int currentSelectPosition) {
            this.currentSelectPosition = currentSelectPosition;
            notifyDataSetChanged();
        }
    }
}
