/*
 * A carousel page showing a profile's icon and name plus Bluetooth and belraro badges. newInstance
 * sets the listener, index, profile and mode before calling setImageNumber, because that method
 * reads mode to choose the icons. onCreateView then fills the inflated layout from the stored
 * profile. A null profile stands for a new test entry and gets a placeholder name.
 */
package app.ui.carousel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;

public class ProfileFragment extends CarouselItemFragment
{
    public Profile profile;

    public static ProfileFragment newInstance(int profileIndex, int mode, Profile profile, ItemClickListener listener)
    {
        ProfileFragment fragment = new ProfileFragment();
        fragment.listener = listener;
        fragment.profileIndex = profileIndex;
        fragment.profile = profile;
        fragment.mode = mode;
        // A null profile uses image number 99; in mode 1 that is not above 99, so ICONS_D[99] is
        // read.
        fragment.setImageNumber(profile == null ? 99 : profile.getImageNumber());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_carousel_image_text, null);
        TextView tvProfileName = view.findViewById(R.id.tv_profile_name);
        tvProfileName.setText((profile == null) ? getString(R.string.tv_profile_new_test) : profile.getName());
        imageView = view.findViewById(R.id.iv_profile_image);
        imageView.setImageDrawable(currentDrawable);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(listener != null)
                    listener.onItemClick(profileIndex);
            }
        });
        bluetoothIcon = view.findViewById(R.id.iv_bluetooth);
        // The badges use INVISIBLE rather than GONE, so they keep their space in the layout; both
        // are hidden for a null profile.
        bluetoothIcon.setVisibility((profile != null && profile.getDeviceName().equals(Profile.NAME_BLUETOOTH)) ? View.VISIBLE : View.INVISIBLE);
        belraroIcon = view.findViewById(R.id.iv_belraro);
        belraroIcon.setVisibility((profile != null && profile.getFlagBelraro()) ? View.VISIBLE : View.INVISIBLE);
        // Mode 1 replaces both badge images with disabled versions, whether or not the badges are
        // visible.
        if (mode == 1) {
            Drawable drawableBluetooth = ExtApplication.getAppContext().getDrawable(R.drawable.svg_icon_bluetooth_disable);
            bluetoothIcon.setImageDrawable(drawableBluetooth);
            Drawable drawableBelraro = ExtApplication.getAppContext().getDrawable(R.drawable.svg_icon_belraro_disable);
            belraroIcon.setImageDrawable(drawableBelraro);
            // Переводим надпись что будет полупрозрачный
            tvProfileName.setAlpha(0.5f);
        }
        return view;
    }

}
