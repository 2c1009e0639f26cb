package com.selrovio.backpackr.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovio.backpackr.R;

/**
 * A generic view fragment that shows a title and a content text.
 **/
public final class ViewFragment extends Fragment {
    /**
* Key to store the content text to show in the view
*/
    private static final String KEY_CONTENT = "ViewFragment:Content";
    /**
* Key to store the title text to show in the view
*/
    private static final String KEY_TITLE = "ViewFragment:Title";
    /**
* Texts are provided through the static factory method
* instead of a custom constructor.
**/
    private String mContent = "???";
    /**
     * "???" only shows when neither newInstance nor saved state supplied the texts.
     */
    private String mTitle = "???";

    /**
* A simple factory method that returns a new instance of the fragment
* for the given title and content.
**/
    public static ViewFragment newInstance(String title, String content) {
        ViewFragment fragment = new ViewFragment();
        // These fields are not stored in the fragment arguments. After recreation they come back
        // only through onSaveInstanceState.
        fragment.mContent = content;
        fragment.mTitle = title;
        return fragment;
    }

    /**
*Although this method is overridden, it must still call through to the
*super class {@link android.support.v4.app.Fragment}
*/
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present. If either is missing, the current values are kept.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)
                && savedInstanceState.containsKey(KEY_TITLE)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            mTitle = savedInstanceState.getString(KEY_TITLE);
        }
    }

    /**
*Provide the layout to use for this fragment.
*In this case, our fragment will provide a title and a content text label
*/
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_viewpager, container, false);

        TextView txt_title = (TextView)rootView.findViewById(R.id.txt_viewtitle);
        TextView txt_content = (TextView)rootView.findViewById(R.id.txt_viewcontent);

        txt_title.setText(mTitle);
        txt_content.setText(mContent);

        return rootView;
    }

    //Store away the text before a configuration change bringing
    //down this activity
    public void onSaveInstanceState(Bundle outState) {
        // The texts are saved under the same keys that onCreate checks before restoring.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putString(KEY_TITLE, mTitle);
    }
}
