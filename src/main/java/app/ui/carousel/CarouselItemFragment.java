/*
 * Base for carousel pages that show one profile icon, which can be switched between a normal and
 * an alternate drawable. setImageNumber loads both drawables from the application context and
 * selects the normal one. A subclass's onCreateView later shows currentDrawable. The show methods
 * swap it and update the image view only once that view exists.
 */
package app.ui.carousel;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.brararen.ProfileIcons;

import com.evnovio.belraro.gui.extended.ExtApplication;

public abstract class CarouselItemFragment extends Fragment
{
    public ImageView imageView;
    public ImageView bluetoothIcon;
    public ImageView belraroIcon;

    public int imageNumber;
    public int profileIndex;
    public int mode = 0; // 1 switches to the disabled-style icons
    public CarouselItemFragment.ItemClickListener listener;

    public Drawable normalDrawable;
    public Drawable alternateDrawable;
    public Drawable currentDrawable; // normal Drawable by default

    public void setImageNumber(int number){
        imageNumber = number;
        int imageId;
        // In mode 1 the normal icon comes from the disabled-style arrays: a number above 99
        // indexes ICONS_35_D by its remainder, so 105 uses index 5, and smaller numbers index
        // ICONS_D directly.
        if (mode == 1) {
            if (imageNumber > 99) {
                imageId = ProfileIcons.ICONS_35_D[imageNumber % 100];
            }else{
                imageId = ProfileIcons.ICONS_D[imageNumber];
            }
        }else{
            imageId = ProfileIcons.getIconRes(imageNumber, false);
        }
        normalDrawable = ExtApplication.getAppContext().getDrawable(imageId);
        // The alternate drawable does not depend on mode; it is always the getIconRes variant with
        // true.
        alternateDrawable = ExtApplication.getAppContext().getDrawable(ProfileIcons.getIconRes(imageNumber, true));
        //  on start up image always normal
        currentDrawable = normalDrawable;
    }

    public void showNormalImage() {
        currentDrawable = normalDrawable;
        if (imageView != null)
            imageView.setImageDrawable(currentDrawable);
    }

    public void showAlternateImage() {
        currentDrawable = alternateDrawable;
        if(imageView != null)
            imageView.setImageDrawable(currentDrawable);
    }

    public interface ItemClickListener{
        void onItemClick(int profileIndex);
    }


}
