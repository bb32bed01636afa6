/*
 * A carousel page that shows only the profile icon. It inflates fragment_carousel_image, shows
 * whatever currentDrawable was set before the view was created, and reports clicks with its
 * profileIndex to the listener when one is set.
 */
package app.ui.carousel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnovio.belraro.R;

public class ImageFragment extends CarouselItemFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_carousel_image, null);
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
        return view;
    }
}
