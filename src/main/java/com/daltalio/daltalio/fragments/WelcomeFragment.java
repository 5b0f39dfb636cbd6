/*
 * Shows one welcome page whose image and description resource ids arrive as fragment arguments
 * under the keys "image" and "description". onCreate reads the ids, and onCreateView inflates the
 * page and applies each id only if the resources can resolve it, logging a debug message
 * otherwise.
 */
package com.daltalio.daltalio.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalio.daltalio.R;

public class WelcomeFragment extends Fragment {
    /**
     * Resource ids stay 0 when no arguments were supplied, or a key is missing, since
     * Bundle.getInt defaults to 0.
     */
    private int image;
    private int description;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle  != null) {
            image = bundle.getInt("image");
            description = bundle.getInt("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.welcome_first_fragment, container, false);
        ImageView imageView = (ImageView)root.findViewById(R.id.welcome_image);
        TextView descView = (TextView)root.findViewById(R.id.welcome_description);
        try {
            // An id of 0 fails the lookup below, so the view keeps its layout default instead of
            // throwing.
            if (isResourceIdInResources(getResources(), image)) {
                imageView.setImageResource(image);
            } else {
                Log.d("Log", "There is no image Resource");
            }

            if (isResourceIdInResources(getResources(), description)) {
                descView.setText(description);
            } else {
                Log.d("Log", "There is no Description Resource");
            }
        } catch (Exception e) {}

        return root;
    }

    /**
     * Treats an id as present if getResourceName can resolve it; for example, 0 or an id absent
     * from this package raises NotFoundException and yields false.
     */
    private boolean isResourceIdInResources(Resources res, int resId) {
        try {
            res.getResourceName(resId);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }


}
