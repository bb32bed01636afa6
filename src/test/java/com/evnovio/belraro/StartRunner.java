package com.evnovio.belraro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import contentserver.ContentServerStandIn;
import validationserver.ValidationServerStandIn;

/**
 * The app's start in its host (the README's start command, not part of the test suite): starts the
 * launcher activity, lets the splash move on, prints each activity and fragment that comes up and
 * saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private int screen;

    @BeforeClass
    public static void startServer() throws Exception {
        ValidationServerStandIn.start();
        // lesson packs put under target/content-server/source/course/ are served to the app
        ContentServerStandIn.start(new File("target/content-server"));
    }

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Launcher.start(activity -> {
            System.out.println("activity: " + activity.getClass().getName());
            if (activity instanceof FragmentActivity) {
                print(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
            }
            save(activity, new File(dir, (++screen) + "-" + activity.getClass().getSimpleName() + ".png"));
            // the first run shows the subscription offer: close it, as a user who doesn't buy
            if (activity instanceof SubscriptionsActivity) {
                System.out.println("  closing the offer");
                activity.findViewById(R.id.btn_close_buy).performClick();
            }
        });
    }

    private static void print(List<Fragment> fragments, String indent) {
        for (Fragment fragment : fragments) {
            System.out.println(indent + "fragment: " + fragment.getClass().getName());
            print(fragment.getChildFragmentManager().getFragments(), indent + "  ");
        }
    }

    private static void save(Activity activity, File file) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("  screen: " + file);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
