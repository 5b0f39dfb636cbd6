/*
 * Shows an order in a bottom sheet: a compact peek row with the provider's picture, name and a
 * status line, and a container holding a child fragment chosen by the order's status. onCreateView
 * binds the views and, when the arguments carry a valid serialized "order", calls init, which
 * colors the sheet, fills the peek row and swaps in the child fragment. Outside code then drives
 * visibility and fading through onBottomSheetStateChanged and onBottomSheetSlide, and receives
 * up-button taps by registering an OnUpButtonClickListener. All of these share the bound view
 * fields, which are only filled once onCreateView has run.
 */
package com.daltalio.daltalio.fragments.order;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;

public class OrderBottomSheetFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_bottom_sheet, container, false);

        // Binding has to come before init, since init and initPeekLayout write straight into the
        // bound fields.
        ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            try {
                // The key "order" matches the one init puts into the child fragment's arguments. A
                // value that is not an Order fails the cast, and init is skipped.
                Order order = (Order) getArguments().getSerializable("order");
                if (order != null && order.isValid()) {
                    init(order);
                }
            } catch (Exception e) {
            }
        }

        return rootView;
    }

    @Bind(R.id.root)
    View root;

    @Bind(R.id.peek_layout)
    View peekLayout;
    @Bind(R.id.peek_layout_image)
    ImageView peekLayoutImage;
    @Bind(R.id.peek_layout_title)
    TextView peekLayoutTitle;
    @Bind(R.id.peek_layout_description)
    TextView peekLayoutDescription;
    @Bind(R.id.peek_layout_up_button)
    View peekLayoutUpButton;
    @Bind(R.id.peek_layout_up_button_img)
    ImageView peekLayoutUpButtonImg;

    @Bind(R.id.fragment_container)
    FrameLayout fragmentContainer;

    /**
     * Set by init: false for statuses 1 and 2, true otherwise. It starts as true before any order
     * is shown.
     */
    private boolean mDarkBackground = true;

    /**
     * Maps sheet states to visibility. While dragging, both areas are visible so they can
     * cross-fade. Expanded hides the peek row and shows the container fully opaque. Collapsed
     * makes the container INVISIBLE, which keeps its space, and restores the peek row's opacity.
     * Other states change nothing.
     */
    public void onBottomSheetStateChanged(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
                try {
                    peekLayout.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.VISIBLE);

                    // The up button is hidden only during a drag and is shown again in both
                    // resting states.
                    peekLayoutUpButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }

                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                try {
                    peekLayout.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.setAlpha(1.0f);

                    peekLayoutUpButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                try {
                    peekLayout.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.INVISIBLE);

                    peekLayout.setAlpha(1.0f);

                    peekLayoutUpButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cross-fades the two areas so their alphas add up to 1; a slideOffset of 0.25 gives the peek
     * row 0.75 and the container 0.25.
     */
    public void onBottomSheetSlide(float slideOffset) {
        try {
            peekLayout.setAlpha(1.0f - slideOffset);
            fragmentContainer.setAlpha(slideOffset);
        } catch (Exception e) {
        }
    }

    /**
     * On API 21 and up, paints the status bar with the same color pair init uses for the root:
     * gray when dark is true, dark blue otherwise. Older versions are left alone, and a failure is
     * only logged.
     */
    private void setStatusBarColor(boolean dark) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getActivity(), dark ? R.color.tabbar_background_gray : R.color.daltalio_blue_dark));
            }
        } catch (Exception e) {
            Log.e("BOTTOM_SHEET_FRAGMENT", "failed to set status bar color: " + e.getLocalizedMessage());
        }
    }

    /**
     * The status decides three things here: the root color and mDarkBackground, the peek row
     * contents through initPeekLayout, and which child fragment fills the container.
     */
    public void init(@NonNull Order order) {
        try {
            // statuses 1 (requested) and 2 (confirmed) use the light background
            if (order.getStatus() == 1
                    || order.getStatus() == 2) {
                root.setBackgroundResource(R.color.daltalio_blue_dark);
                mDarkBackground = false;
            } else {
                root.setBackgroundResource(R.color.tabbar_background_gray);
                mDarkBackground = true;
            }

            initPeekLayout(order);

            Bundle args = new Bundle();
            args.putSerializable("order", order);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Statuses 4 and 5 get their own child fragments, and every other status, including 1
            // and 2, gets ProviderRequestedV2Fragment. Because replace drops any child an earlier
            // init placed in the container, calling init again swaps the content.
            switch (order.getStatus()) {
                case 4: // en route
                    fragmentTransaction.replace(R.id.fragment_container, ProviderEnrouteFragment.instantiate(getActivity(), ProviderEnrouteFragment.class.getName(), args));
                    break;
                case 5: // arrived
                    fragmentTransaction.replace(R.id.fragment_container, ProviderArrivedV2Fragment.instantiate(getActivity(), ProviderArrivedV2Fragment.class.getName(), args));
                    break;
                default:
                    fragmentTransaction.replace(R.id.fragment_container, ProviderRequestedV2Fragment.instantiate(getActivity(), ProviderRequestedV2Fragment.class.getName(), args));
                    break;
            }

            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("ORDER_BOTTOM_SHEET", "failed to init bottom sheet: " + e.getLocalizedMessage());
        }
    }

    /**
     * Fills the peek row only when the order has a valid provider; otherwise the row keeps its
     * layout defaults.
     */
    private void initPeekLayout(@NonNull final Order order) {
        try {
            Provider provider = order.getProvider();

            if (provider != null && provider.isValid()) {
                peekLayoutTitle.setText(provider.getFirst_name());

                PicassoImageLoader picassoImageLoader = new PicassoImageLoader(provider.getProfile_pic());
                picassoImageLoader.loadMediaCircleThumbnail(getActivity(), peekLayoutImage, null);

                // Status 1 has no case of its own, so it reaches the default requested text, as
                // does any unknown status.
                switch (order.getStatus()) {
                    case 2:
                        peekLayoutDescription.setText(R.string.bottom_sheet_peek_description_confirmed);
                        break;
                    case 4:
                        peekLayoutDescription.setText(R.string.bottom_sheet_peek_description_enroute);
                        break;
                    case 5:
                        peekLayoutDescription.setText(R.string.bottom_sheet_peek_description_arrived);
                        break;
                    default:
                        //Order Has Been Requested
                        peekLayoutDescription.setText(R.string.bottom_sheet_peek_description_requested);
                        break;
                }

                ViewUtils.enableViewsForMarquee(new View[]{peekLayoutTitle, peekLayoutDescription});

                // Text and icon tint follow the same split as the root background in init: black
                // for statuses 1 and 2, white for all others.
                if (order.getStatus() == 1
                        || order.getStatus() == 2) {
                    peekLayoutDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.daltalio_black));
                    peekLayoutTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.daltalio_black));
                    peekLayoutUpButtonImg.setColorFilter(ContextCompat.getColor(getActivity(), R.color.daltalio_black));
                } else {
                    peekLayoutDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.daltalio_white));
                    peekLayoutTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.daltalio_white));
                    peekLayoutUpButtonImg.setColorFilter(ContextCompat.getColor(getActivity(), R.color.daltalio_white));
                }

                ViewUtils.setTouchAnimation(new View[]{peekLayoutUpButton});

                // The listener field is read at click time, so a listener set after init still
                // receives taps. With no listener set, a tap does nothing.
                peekLayoutUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUpButtonClickListener != null) {
                            mUpButtonClickListener.onClick();
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds a single listener: a later setOnUpButtonClickListener call replaces it, and passing
     * null clears it.
     */
    private OnUpButtonClickListener mUpButtonClickListener;

    public void setOnUpButtonClickListener(OnUpButtonClickListener upButtonClickListener) {
        mUpButtonClickListener = upButtonClickListener;
    }

    public interface OnUpButtonClickListener {

        void onClick();

    }

}
