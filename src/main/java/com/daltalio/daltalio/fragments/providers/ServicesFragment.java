/*
 * Lists a provider's services grouped under type headers, lets the user toggle which ones are
 * selected, and starts the order flow. onCreateView requests the services through UsersAPI, sorts
 * them, and for each valid entry adds a header when the type changes, then a Service and a row.
 * Clicking a row toggles its entry in selectedServices; clicking its info area opens
 * ServiceInfoFragment on the current tab's stack. ServiceInfoFragment edits the same selection
 * through selectService, deselectService and checkSelectedState, which also keeps the continue
 * button enabled only while something is selected. Continue refetches the provider, then opens
 * booking for now, scheduling for later, an alert, or the login screen.
 */
package com.daltalio.daltalio.fragments.providers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.appstart.LoginActivity;
import com.daltalio.daltalio.activities.order.request.ConfirmOrderActivity;
import com.daltalio.daltalio.activities.order.request.ScheduleAppointmentActivity;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.ProviderService;
import com.daltalio.daltalio.api.model.ProviderServiceOption;
import com.daltalio.daltalio.api.model.ProviderServiceType;
import com.daltalio.daltalio.fragments.ProvidersTabFragment;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.JsonComperator;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesFragment extends Fragment {

    private Provider selectedProvider;
    /**
     * Holds every valid service in the order its rows were added; each row's click listener looks
     * its service up here by index.
     */
    private List<Service> services = new ArrayList<>();
    /**
     * Entries are matched by getServiceID rather than by object, so services passed in through the
     * arguments match the new Service objects built for the rows.
     */
    private List<Service> selectedServices = new ArrayList<>();
    private Button continueButton;
    private ProgressDialog mDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedProvider = (Provider) bundle.getSerializable("provider_bundle");
            // Pre-selected services make their rows start out selected and the continue button
            // start out enabled.
            List<Service> preSelected = (List<Service>) bundle.getSerializable("pre_selected_services");
            if (preSelected != null && preSelected.size() > 0) {
                selectedServices.addAll(preSelected);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.services_fragment, container, false);
        final LinearLayout servicesList = (LinearLayout) v.findViewById(R.id.services_list);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.services_fragment_progress);
        final TextView placeholder = (TextView) v.findViewById(R.id.services_fragment_placeholder);
        final LayoutInflater li = LayoutInflater.from(getContext());
        if (selectedProvider != null) {
            progressBar.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            UsersAPI.getProviderServices(getContext(), selectedProvider.getId(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {}

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    Log.d("Service", jsonArray.toString());
                    List<JSONObject> jsonValues = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            jsonValues.add(jsonArray.getJSONObject(i));
                        } catch (JSONException e) {}
                    }
                    // Headers are added only when the type differs from the previous entry's type,
                    // so the grouping depends on this ordering.
                    Collections.sort(jsonValues, new JsonComperator());
                    // -1 acts as "no previous type", so the first valid entry gets a header as
                    // long as no type equals -1.
                    int lasType = -1;
                    for (int i = 0; i < jsonValues.size(); i++) {
                        try {
                            JSONObject jsonObject = jsonValues.get(i);
                            Log.d("Service ", jsonObject.toString());
                            final ProviderService providerService = new ProviderService(jsonObject);
                            if (providerService.isValid()) {
                                final ProviderServiceOption providerServiceOption = providerService.getProvider_service_option();
                                // For example, types 2, 2, 3 produce headers before the first 2
                                // and before the 3; if the option is invalid, the header is
                                // skipped and lasType is not updated, but the row is still added.
                                if (providerServiceOption.isValid() && providerService.getType() != lasType) {
                                    final ProviderServiceType providerServiceType = providerServiceOption.getProvider_service_type();
                                    View header = li.inflate(R.layout.services_header, null);
                                    TextView titel = (TextView) header.findViewById(R.id.header_text);
                                    titel.setText(providerServiceType.getName());
                                    ImageView backgroundImage = (ImageView) header.findViewById(R.id.background_image);
                                    Picasso
                                            .with(getContext())
                                            .load(providerServiceType.getImage())
                                            .into(backgroundImage);
                                    servicesList.addView(header);
                                    lasType = providerService.getType();
                                }

                                final Service service = new Service(providerService.getName(), providerService.getPrice(), providerService.getType(), providerService.getId());
                                service.setDuration(providerService.getDuration());
                                services.add(service);

                                final View item = li.inflate(R.layout.service_listview_item, null);
                                TextView name = (TextView) item.findViewById(R.id.service_text_left);
                                TextView selectedName = (TextView) item.findViewById(R.id.service_text_left_n);
                                TextView price = (TextView) item.findViewById(R.id.service_price);
                                name.setText(providerService.getName());
                                selectedName.setText(providerService.getName());
                                // Formats the price with two decimals under the default locale,
                                // for example 25.5 becomes "$25.50".
                                price.setText(String.format("$%1.2f", providerService.getPrice()));
                                checkSelectedState(item, service);
                                // position of this service in the services list
                                final int position = services.size() - 1;
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The same object as service, found again through the
                                        // captured position.
                                        Service srv = services.get(position);
                                        if (isServiceSelected(srv)) {
                                            deselectService(srv);
                                        } else {
                                            selectService(srv);
                                        }
                                        checkSelectedState(item, srv);
                                    }
                                });
                                RelativeLayout infoLayout = (RelativeLayout) item.findViewById(R.id.info_layout);
                                infoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Bundle content = new Bundle();
                                            content.putSerializable("service_bundle", service);
                                            content.putSerializable("service_option_bundle", providerServiceOption);
                                            // Passes the current selection state so the detail
                                            // screen can label its button; that screen does not
                                            // see later changes.
                                            content.putBoolean("is_service_selected", isServiceSelected(service));
                                            ServiceInfoFragment serviceInfo = (ServiceInfoFragment) Fragment.instantiate(getContext(), ServiceInfoFragment.class.getName(), content);
                                            serviceInfo.setServicesFragment(ServicesFragment.this);
                                            serviceInfo.setItem(item);
                                            // The detail screen is pushed onto whichever tab is
                                            // active; if neither tab is selected, nothing opens.
                                            if (((TabBarActivity)getActivity()).isSearchTabSelected()) {
                                                SearchTabFragment.getInstance().nextScreen(serviceInfo);
                                            } else if (((TabBarActivity)getActivity()).isProvidersTabSelected()) {
                                                ProvidersTabFragment.getInstance().nextScreen(serviceInfo);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                servicesList.addView(item);
                            }
                        } catch (Exception e) {
                            // A failure in one entry is logged and skipped, and the remaining
                            // entries are still shown.
                            Log.e("SERVICES", "ex: " + e.getLocalizedMessage());
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    // Based on the raw array length, so entries skipped as invalid still keep the
                    // placeholder hidden.
                    placeholder.setVisibility(jsonArray.length() > 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    progressBar.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without a provider, no request is made and the placeholder is shown at once.
            progressBar.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }
        continueButton = (Button) v.findViewById(R.id.continue_service);
        ViewUtils.setTouchAnimation(continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueWithOrder();
            }
        });
        checkContinueButton();
        return v;
    }

    private void checkContinueButton() {
        if (selectedServices.size() > 0) {
            ViewUtils.setButtonEnabled(continueButton, true);
        } else {
            ViewUtils.setButtonEnabled(continueButton, false);
        }
    }

    /**
     * A row holds two overlapping layouts; selection shows the selected one and bolds the price. A
     * null service always shows the normal layout.
     */
    public void checkSelectedState(@NonNull View item, @Nullable Service service) {
        RelativeLayout normalLayout = (RelativeLayout) item.findViewById(R.id.normal_layout);
        RelativeLayout selectedLayout = (RelativeLayout) item.findViewById(R.id.selected_layout);
        TextView servicePrice = (TextView) item.findViewById(R.id.service_price);
        if (isServiceSelected(service)) {
            normalLayout.setVisibility(View.INVISIBLE);
            selectedLayout.setVisibility(View.VISIBLE);
            servicePrice.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            selectedLayout.setVisibility(View.INVISIBLE);
            servicePrice.setTypeface(Typeface.DEFAULT);
        }
        // Every selection redraw also refreshes the continue button, which keeps it in step with
        // selectedServices.
        checkContinueButton();
    }

    /**
     * A linear scan by service ID; null returns false, and entries whose ID comparison throws are
     * skipped.
     */
    public boolean isServiceSelected(@Nullable Service service) {
        if (service != null) {
            for (Service selected : selectedServices) {
                try {
                    if (selected.getServiceID().equals(service.getServiceID())) {
                        return true;
                    }
                } catch (Exception e) {}
            }
        }
        return false;
    }

    public void selectService(@NonNull Service service) {
        // Adds without checking for an existing ID; the row click calls this only after
        // isServiceSelected returned false.
        selectedServices.add(service);
    }

    public void deselectService(@NonNull Service service) {
        // Removes only the first entry with a matching ID, then returns.
        for (int i = 0; i < selectedServices.size(); i++) {
            try {
                Service selected = selectedServices.get(i);
                if (selected.getServiceID().equals(service.getServiceID())) {
                    selectedServices.remove(i);
                    return;
                }
            } catch (Exception e) {}
        }
    }

    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    private void continueWithOrder() {
        try {
            // Only a stored user who is not a trial user may continue; anyone else is sent to the
            // login screen in the else branch.
            if (Preferences.getCurrentUser(getActivity()) != null && !Preferences.getCurrentUser(getActivity()).isTrialUser())
            {
                // The loading dialog is dismissed in each of the three callbacks below.
                mDialog = Utils.showLoadingDialog(getContext());
                // The provider is fetched again so the choice uses its current online, available
                // and time-slot state.
                ProvidersAPI.getProvider(getActivity(), selectedProvider.getId(), new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        mDialog.dismiss();


                        try {

                            // The fresh Provider only drives the choice below; both intents still
                            // carry selectedProvider.
                            Provider provider = new Provider(jsonObject);

                            //оба включены + нет слотов
                            if (provider.getOnline()
                                    && provider.getAvailable()
                                    && provider.getTime_slots().size() == 0){

                                selectOrderNow();

                            }
                            //оба включены + есть слоты
                            else if (provider.getOnline()
                                    && provider.getAvailable()
                                    && provider.getTime_slots().size() > 0){

                                // если при поиске включено Filter
                                if (FilterHelper.getInstance(getContext()).isFilterUsed()){
                                    // When the search used the filter, its on-demand setting
                                    // decides between now and later without asking.
                                    if (FilterHelper.getInstance(getContext()).isOnDemand()){
                                        selectOrderNow();
                                    } else {
                                        selectAppointmentLater();
                                    }
                                } else { // если пользователь не использовал filter -- то спрашиваем у него now или later
                                    // Without a filter, the user chooses: the neutral button books
                                    // now and the positive button schedules for later.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Book for Now or for Later?");

                                    // add a button
                                    builder.setNeutralButton(R.string.search_filter_now, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectOrderNow();
                                        }
                                    });

                                    builder.setPositiveButton(R.string.search_filter_later, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectAppointmentLater();
                                        }
                                    });

                                    builder.show();
                                }
                            }

                            // если на демандс не доступен
                            else if (provider.getTime_slots().size() > 0){

                                selectAppointmentLater();

                            } else { // если всё офф и нет слотов
                                // Neither online and available nor any time slots, so no order can
                                // be made.
                                Utils.showAlertDialog(getContext(), "Provider not Available! Try again later");
                            }
                        } catch (Exception e) {
                        }
                    }

                    private void selectOrderNow(){
                        try {
                            Intent intent = new Intent(getContext(), ConfirmOrderActivity.class)
                                    .putExtra("provider", selectedProvider)
                                    .putExtra("services", (Serializable) selectedServices)
                                    .putExtra("for_now", true);
                            startActivity(intent);
                        } catch (Exception e) {}
                    }

                    private void selectAppointmentLater(){
                        try {
                            Intent intent = new Intent(getContext(), ScheduleAppointmentActivity.class)
                                    .putExtra("provider", selectedProvider)
                                    .putExtra("services", (Serializable) selectedServices);
                            startActivity(intent);
                        } catch (Exception e) {}
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        mDialog.dismiss();
                    }
                });
            } else {
                // The new and clear-task flags make login the only activity in a fresh task, and
                // finish() closes this one as well.
                startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
        }
        } catch (Exception e) {
        }
    }
}
