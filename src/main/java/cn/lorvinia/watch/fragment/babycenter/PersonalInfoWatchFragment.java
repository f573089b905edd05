/*
 * Shows the status of the watch stored as the current device in ParamsUtils: its phone number,
 * battery level, online state, location method, speed and location time. The layout is inflated
 * once and cached, and nothing is fetched when the view is created. Both requests start from
 * setUserVisibleHint when the page becomes visible while isRequested is false. The location
 * request sets that flag when it starts and clears it only on a network error or an unparseable
 * response, so after a successful load later visits send no further requests.
 */
package cn.lorvinia.watch.fragment.babycenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseFragment;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.BabyLocationModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

public class PersonalInfoWatchFragment extends BaseFragment {
    View view = null;
    TextView personalinfo_watch_device = null;
    ImageView personalinfo_watch_battery = null;
    TextView personalinfo_watch_state_offline = null;
    TextView personalinfo_watch_state_online = null;
    TextView personalinfo_watch_location_type = null;
    TextView personalinfo_watch_speed = null;
    TextView personalinfo_watch_location_time = null;
    OKHttpHelper helper = null;
    /**
     * Guards setUserVisibleHint against repeat loading; it is set when the location request starts
     * and cleared only when that request fails.
     */
    boolean isRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only on first inflation; later calls reuse both the cached view and
        // these references.
        if (view == null) {
            helper = new OKHttpHelper();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personalinfowatch,
                    container, false);
            personalinfo_watch_device = (TextView) view.findViewById(R.id.personalinfo_watch_device);
            personalinfo_watch_battery = (ImageView) view.findViewById(R.id.personalinfo_watch_battery);
            personalinfo_watch_state_offline = (TextView) view.findViewById(R.id.personalinfo_watch_state_offline);
            personalinfo_watch_state_online = (TextView) view.findViewById(R.id.personalinfo_watch_state_online);
            personalinfo_watch_location_type = (TextView) view.findViewById(R.id.personalinfo_watch_location_type);
            personalinfo_watch_speed = (TextView) view.findViewById(R.id.personalinfo_watch_speed);
            personalinfo_watch_location_time = (TextView) view.findViewById(R.id.personalinfo_watch_location_time);
        }
        // The cached view may still be attached to a previous container, and a view can have only
        // one parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void requestBabyCurrentLocation() {
        HashMap<String, String> params = new HashMap<>();
        // The sid comes from the stored current device, not from fragment arguments.
        params.put("sid", ParamsUtils.getDevice(getActivity()).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_LOCATION, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                isRequested = true;
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                BabyLocationModel model = JsonParse.getBabyLocationModel(response);
                if (model != null) {
                    int vtg = Integer.parseInt(model.getVtg());
                    // An offline watch always shows the empty battery icon. When the watch is
                    // online, vtg values 0, 3, 6 and 9 map to icons 0 to 3 (for example, vtg 6
                    // shows device_battery2), and any other value leaves the previous icon in
                    // place.
                    if (Integer.parseInt(model.getOnline()) != 1) {
                        personalinfo_watch_battery.setImageResource(R.drawable.device_battery0);
                    } else {
                        if (vtg == 0) {
                            personalinfo_watch_battery.setImageResource(R.drawable.device_battery0);
                        } else if (vtg == 3) {
                            personalinfo_watch_battery.setImageResource(R.drawable.device_battery1);
                        } else if (vtg == 6) {
                            personalinfo_watch_battery.setImageResource(R.drawable.device_battery2);
                        } else if (vtg == 9) {
                            personalinfo_watch_battery.setImageResource(R.drawable.device_battery3);
                        }
                    }
                    // Exactly one of the two state labels is visible: the online label when online
                    // equals 1, and the offline label otherwise.
                    if (Integer.parseInt(model.getOnline()) == 1) {
                        personalinfo_watch_state_offline.setVisibility(View.GONE);
                        personalinfo_watch_state_online.setVisibility(View.VISIBLE);
                    } else {
                        personalinfo_watch_state_offline.setVisibility(View.VISIBLE);
                        personalinfo_watch_state_online.setVisibility(View.GONE);
                    }
                    // A loc_status of 3 is shown as base-station positioning, 4 as WIFI, 1 or 2 as
                    // GPS, and any other value as "--".
                    if (Integer.parseInt(model.getLoc_status()) == 3) {
                        personalinfo_watch_location_type.setText("基站定位");
                    } else if (Integer.parseInt(model.getLoc_status()) == 4) {
                        personalinfo_watch_location_type.setText("WIFI定位");
                    } else if (Integer.parseInt(model.getLoc_status()) == 1 || Integer.parseInt(model.getLoc_status()) == 2) {
                        personalinfo_watch_location_type.setText("GPS定位");
                    } else {
                        personalinfo_watch_location_type.setText("--");
                    }
                    // The speed is shown as the raw model value with "km/h" appended, and the time
                    // is shown as received.
                    personalinfo_watch_speed.setText(model.getSpeed() + "km/h");
                    personalinfo_watch_location_time.setText(model.getLoc_time());
                } else {
                    // Clearing the flag lets the next time the page becomes visible retry both
                    // requests.
                    isRequested = false;
                    CommonUtils.showToast(getActivity(), "手表离线，请打开手表后再试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                isRequested = false;
                CommonUtils.showToast(getActivity(), ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * Only a result of 1 updates the number, and empty data is shown as "--". Other results and
     * network errors leave the text unchanged and show no message.
     */
    private void getWatchPhoneNumber() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", ParamsUtils.getDevice(getActivity()).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.getWatchPhoneNumber, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {

            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                if (JsonParse.getResult(response) == 1) {
                    String data = JsonParse.getDataMessage(response);
                    personalinfo_watch_device.setText(data.equals("") ? "--" : data);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests run only when the page becomes visible and no location load has started or
        // succeeded; hiding the page does nothing.
        if (isVisibleToUser) {
            if (!isRequested) {
                getWatchPhoneNumber();
                requestBabyCurrentLocation();
            }
        }
    }
}
