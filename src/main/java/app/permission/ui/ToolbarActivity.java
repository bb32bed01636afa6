/*
 * Base activity with a toolbar. Right after super.onCreate it looks up the toolbar and its three
 * buttons and two texts, failing fast with a NullPointerException if any is missing. The content
 * layout holding R.id.tool_bar must therefore already be set by then. Each button click is passed
 * to every attached fragment that implements ToolbarClickListener. configureToolbar and
 * setTitleRes change the toolbar through the saved view references, so they work only after
 * onCreate.
 */
package app.permission.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.permission.callback.ToolbarClickListener;

import com.evnovio.belraro.R;

import java.util.List;
import java.util.Objects;

public abstract class ToolbarActivity extends LocalizedActivity {

    public Toolbar toolbar;
    public ImageButton closeButton;
    public ImageButton okButton;
    public ImageButton trashButton;
    public TextView titleText;
    public TextView descriptionText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find views
        toolbar = this.findViewById(R.id.tool_bar);
        // Throws with this message when the layout lacks the toolbar, instead of failing later at
        // first use.
        Objects.requireNonNull(toolbar, "Dont find a toolbar");

        View view;
        view = toolbar.findViewById(R.id.btn_close);
        Objects.requireNonNull(view, "Dont find a button close");
        // The cast assumes the view with this id is an ImageButton; any other type throws
        // ClassCastException.
        closeButton = (ImageButton) view;

        view = toolbar.findViewById(R.id.btn_ok);
        Objects.requireNonNull(view, "Dont find a button ok");
        okButton = (ImageButton) view;

        view = toolbar.findViewById(R.id.btn_trash);
        Objects.requireNonNull(view, "Dont find a button trash");
        trashButton = (ImageButton) view;

        view = toolbar.findViewById(R.id.tv_title);
        Objects.requireNonNull(view, "Dont find a textView title");
        titleText = (TextView) view;

        view = toolbar.findViewById(R.id.tv_description);
        Objects.requireNonNull(view, "Dont find a textView Description");
        descriptionText = (TextView) view;

        // configure listeners
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every attached fragment that implements the listener gets the click, in fragment
                // manager order. With two such fragments added, both react.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ToolbarClickListener) {
                        ((ToolbarClickListener) fragment).onCloseClick();
                    }
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ToolbarClickListener) {
                        ((ToolbarClickListener) fragment).onOkClick();
                    }
                }
            }
        });

        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ToolbarClickListener) {
                        ((ToolbarClickListener) fragment).onTrashClick();
                    }
                }
            }
        });
    }

    public void setTitleRes(int resId) {
        String text = this.getString(resId);
        // An unknown id makes getString throw Resources.NotFoundException.
        this.titleText.setText(text);
    }

    public void configureToolbar(final boolean enableBackBtn, boolean enableTrashBtn,
                                 boolean enableOkBtn) {
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setGravity(Gravity.CENTER_HORIZONTAL);

        this.descriptionText.setVisibility(View.GONE);
        // Ok and close use INVISIBLE and keep their space, while trash uses GONE and frees it.
        // Example: configureToolbar(true, false, false) shows close, hides ok but keeps its space,
        // and removes trash from the layout.
        this.okButton.setVisibility(enableOkBtn ? View.VISIBLE : View.INVISIBLE);
        this.closeButton.setVisibility(enableBackBtn ? View.VISIBLE : View.INVISIBLE);
        this.trashButton.setVisibility(enableTrashBtn ? View.VISIBLE : View.GONE);

        // Icons are reset on every call, replacing any icon set earlier.
        this.okButton.setImageResource(R.drawable.svg_common_ok);
        this.closeButton.setImageResource(R.drawable.svg_common_close);
    }

}
