/*
 * Detail screen for one service. onCreate reads the Service, its ProviderServiceOption and its
 * selection state from the arguments, and onCreateView fills in the title, price, type image and
 * description. When the service is already selected, the book button reads "remove". Before the
 * button is pressed, the opener must hand over the owning ServicesFragment and that fragment's
 * list row through setServicesFragment and setItem. The button then toggles the selection there,
 * redraws the row, and returns through the parent TabFragment's lastScreen.
 */
package com.daltalio.daltalio.fragments.providers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.ProviderServiceOption;
import com.daltalio.daltalio.fragments.TabFragment;
import com.daltalio.daltalio.models.Service;
import com.squareup.picasso.Picasso;

public class ServiceInfoFragment extends Fragment {

    private Service service;
    private ProviderServiceOption serviceOption;
    /**
     * A snapshot taken from the arguments when the screen opens; it is not updated here, so the
     * button's add-or-remove direction is fixed for the life of this screen.
     */
    private boolean isServiceSelected = false;
    private View item;
    private ServicesFragment servicesFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            service = (Service) bundle.getSerializable("service_bundle");
            serviceOption = (ProviderServiceOption) bundle.getSerializable("service_option_bundle");
            isServiceSelected = bundle.getBoolean("is_service_selected", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_info_fragment, container, false);

        // set actionbar
        RelativeLayout backButton = (RelativeLayout) v.findViewById(R.id.actionbar_back_button);
        TextView actionbarTitel = (TextView) v.findViewById(R.id.actionbar_titel_bottom_line);
        actionbarTitel.setText(getString(R.string.service_details));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TabFragment) getParentFragment()).lastScreen();
            }
        });

        ImageView serviceImage = (ImageView) v.findViewById(R.id.header_image);
        TextView serviceTitel = (TextView) v.findViewById(R.id.service_titel);
        TextView servicePrice = (TextView) v.findViewById(R.id.service_price);
        TextView serviceDescription = (TextView) v.findViewById(R.id.service_description);
        Button bookService = (Button) v.findViewById(R.id.boock_service_button);

        if (service != null) {
            serviceTitel.setText(service.getName());
            servicePrice.setText(service.getPriceString());
        }

        if (serviceOption != null) {
            // The header image comes from the option's service type, not from the service itself.
            Picasso
                .with(getContext())
                .load(serviceOption.getProvider_service_type().getImage())
                .into(serviceImage);
            serviceDescription.setText(serviceOption.getService_description());
        }

        if (isServiceSelected) {
            bookService.setText(getString(R.string.remove_service));
        }

        bookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If either reference was never set, the press changes no selection and only
                    // navigates back.
                    if (item != null && servicesFragment != null) {
                        if (isServiceSelected) {
                            servicesFragment.deselectService(service);
                        } else {
                            servicesFragment.selectService(service);
                        }
                        // Redraws the row on the list screen and also refreshes that screen's
                        // continue button.
                        servicesFragment.checkSelectedState(item, service);
                    }
                    ((TabFragment) getParentFragment()).lastScreen();
                } catch (Exception e) {}
            }
        });
        return v;
    }

    public void setServicesFragment(ServicesFragment servicesFragment) {
        this.servicesFragment = servicesFragment;
    }

    public void setItem(View item) {
        this.item = item;
    }
}
