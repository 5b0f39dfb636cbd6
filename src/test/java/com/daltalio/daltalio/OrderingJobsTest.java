package com.daltalio.daltalio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.activities.order.OrderFinishedActivity;
import com.daltalio.daltalio.activities.order.ProviderArrivedActivity;
import com.daltalio.daltalio.activities.order.ProviderArrivedV2Activity;
import com.daltalio.daltalio.activities.order.ProviderArrivedV2AdditionalOrdersActivity;
import com.daltalio.daltalio.activities.order.ProviderEnrouteActivity;
import com.daltalio.daltalio.activities.order.ProviderRequestedV2Activity;
import com.daltalio.daltalio.activities.order.ReviewActivity;
import com.daltalio.daltalio.activities.order.appointment.AppointmentDetailsSummaryActivity;
import com.daltalio.daltalio.activities.order.request.ConfirmOrderActivity;
import com.daltalio.daltalio.activities.order.request.PaymentDetailsActivity;
import com.daltalio.daltalio.activities.order.request.ScheduleAppointmentActivity;
import com.daltalio.daltalio.api.model.Appointment;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.firebase.FirebaseCloudMessagingService;
import com.daltalio.daltalio.fragments.order.OrderBottomSheetFragment;
import com.daltalio.daltalio.fragments.order.ProviderArrivedV2Fragment;
import com.daltalio.daltalio.fragments.order.ProviderEnrouteFragment;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.isseiaoki.simplecropview.CropImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering: confirm and place an order now, request an appointment, follow the open order, accept or
 * decline additional orders, end and review the service, the order options, and a card saved from
 * the confirmation. The stand-in server's provider-side calls move the order on.
 */
public class OrderingJobsTest extends JobTestBase {

    private static final String LOCATION = "Nørregade 7, 1165 København";

    /**
     * Job 14: the typed address and promo code WELCOME10 on the confirmation, the order placed, then
     * the requested screen. (Its card check: aCardSavedFromTheConfirmationReloadsItsPaymentState.)
     */
    @Test
    public void placesAnOrderNowWithAPromoCode() throws Exception {
        signUp();
        Provider sofie = provider("sofie@example.com");
        List<Service> services = services(sofie, 2);
        typedAddress();
        ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, confirmIntent(sofie, services, true));

        enterPromoCode(confirm, "WELCOME10");
        View summary = confirm.findViewById(R.id.activity_confirm_order_booked_services_promo_code_summary);
        waitFor(() -> summary.getVisibility() == View.VISIBLE);
        double total = services.get(0).getPrice() + services.get(1).getPrice();
        assertEquals(String.format(Locale.getDefault(), "$%.2f", total * 0.9),
                ((TextView) confirm.findViewById(R.id.activity_confirm_order_promo_code_total_price)).getText().toString());

        confirm.findViewById(R.id.activity_confirm_order_continue_btn).performClick();
        Intent requested = started(ProviderRequestedV2Activity.class);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        JSONObject order = openOrders().getJSONObject(0);
        assertEquals(1, order.getInt("status"));
        assertEquals(sofie.getId(), order.getJSONObject("provider").getString("_id"));
        assertEquals(LOCATION, order.getString("location"));
        // WELCOME10 is good for one use: the order took it.
        assertNotNull(call(l -> UsersAPI.checkPromocode(app(), "WELCOME10", l)).failure);

        ProviderRequestedV2Activity screen = launch(ProviderRequestedV2Activity.class, requested);
        TextView title = screen.findViewById(R.id.activity_provider_requested_title);
        waitFor(() -> title.getText().toString().equals(app().getString(R.string.activity_provider_requested_v2_provider_requested, "Sofie")));
    }

    /** The rules an order now rests on: an address, only a code the server accepted, no second open order. */
    @Test
    public void orderNowNeedsAnAddressDropsARejectedCodeAndOneOrderAtATime() throws Exception {
        signUp();
        Provider sofie = provider("sofie@example.com");
        List<Service> services = services(sofie, 1);
        FilterHelper.getInstance(app()).setAddress1(null).setAddressZip(null).setAddressCity(null);
        ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, confirmIntent(sofie, services, true));

        confirm.findViewById(R.id.activity_confirm_order_continue_btn).performClick();
        assertEquals(app().getString(R.string.error_message_default_error_location), alertMessage());
        assertEquals(0, openOrders().length());

        typedAddress();
        enterPromoCode(confirm, "WELCOME10");
        View summary = confirm.findViewById(R.id.activity_confirm_order_booked_services_promo_code_summary);
        waitFor(() -> summary.getVisibility() == View.VISIBLE);
        enterPromoCode(confirm, "NOSUCHCODE");
        waitFor(() -> app().getString(R.string.invalid_promocode).equals(alertMessage()));
        assertEquals(View.GONE, summary.getVisibility());

        confirm.findViewById(R.id.activity_confirm_order_continue_btn).performClick();
        started(ProviderRequestedV2Activity.class);
        // The accepted code was dropped with the rejected one, so it is still unused.
        assertNotNull(call(l -> UsersAPI.checkPromocode(app(), "WELCOME10", l)).object);

        ConfirmOrderActivity second = launch(ConfirmOrderActivity.class, confirmIntent(sofie, services, true));
        second.findViewById(R.id.activity_confirm_order_continue_btn).performClick();
        waitFor(() -> app().getString(R.string.error_message_on_demand_order_already_pending).equals(alertMessage()));
        assertFalse(second.isFinishing());
        assertEquals(1, openOrders().length());
    }

    /** Job 15: a day and a time on ScheduleAppointmentActivity, then the confirmation requests the appointment. */
    @Test
    public void requestsAnAppointment() throws Exception {
        signUp();
        Provider emma = provider("studio@example.com");
        List<Service> services = services(emma, 1);
        typedAddress();
        ScheduleAppointmentActivity schedule = launch(ScheduleAppointmentActivity.class,
                new Intent(app(), ScheduleAppointmentActivity.class).putExtra("provider", emma).putExtra("services", (Serializable) services));

        Calendar day = workdayAhead();
        schedule.findViewById(R.id.activity_schedule_appointment_date_button).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) picker(schedule, "DATE_PICKER");
        datePicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getView().findViewById(R.id.ok).performClick();
        TextView openTimes = schedule.findViewById(R.id.activity_schedule_appointment_open_times);
        waitFor(() -> openTimes.getText().length() > 0);

        schedule.findViewById(R.id.activity_schedule_appointment_time_button).performClick();
        picker(schedule, "TIME_PICKER").getView().findViewById(R.id.ok).performClick();
        schedule.findViewById(R.id.activity_schedule_appointment_continue_btn).performClick();
        Intent confirmIntent = started(ConfirmOrderActivity.class);
        Date start = (Date) confirmIntent.getSerializableExtra("time");

        ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, confirmIntent);
        confirm.findViewById(R.id.activity_confirm_order_continue_btn).performClick();
        waitFor(() -> app().getString(R.string.confirm_order_appointment_requested).equals(alertMessage()));
        confirmAlert();
        assertTrue(confirm.isFinishing());
        shadowOf(schedule).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        waitFor(schedule::isFinishing);

        // The server holds it as pending, with the provider, the chosen start and the address.
        JSONArray pending = call(l -> UsersAPI.getPendingAppointments(app(), l)).array;
        assertEquals(1, pending.length());
        JSONObject appointment = pending.getJSONObject(0);
        assertEquals(emma.getId(), appointment.getJSONObject("provider").getString("_id"));
        assertEquals(utc(start), appointment.getString("start_date").substring(0, 16) + "Z");
        assertEquals(LOCATION, appointment.getString("location"));
    }

    /**
     * Slip: the appointment's start went out in the device's own digits and calendar; a Thai device
     * wrote the Buddhist year (2569 for 2026), so the request asked for a time 543 years ahead.
     */
    @Test
    public void requestsAnAppointmentUnderALocaleWithAnotherCalendar() throws Exception {
        signUp();
        Provider emma = provider("studio@example.com");
        String start = firstOpenStart(emma);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        typedAddress();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("th", "TH"));
            ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, confirmIntent(emma, services(emma, 1), false).putExtra("time", iso.parse(start)));
            confirm.findViewById(R.id.activity_confirm_order_continue_btn).performClick();
            waitFor(() -> alertMessage() != null);
            assertEquals(app().getString(R.string.confirm_order_appointment_requested), alertMessage());
            JSONArray pending = call(l -> UsersAPI.getPendingAppointments(app(), l)).array;
            assertEquals(start, pending.getJSONObject(0).getString("start_date").substring(0, 16) + "Z");
            // The server's dates are read back in the same calendar (they were read as Buddhist years).
            assertEquals(iso.parse(start), new Appointment(pending.getJSONObject(0)).getStart_date());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Job 16 by polling: 1 -> 2 -> 4 -> 5 moves the order screens and the tab bar's bottom sheet. */
    @Test
    public void followsTheOpenOrderByPolling() throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        TabBarActivity tabBar = launch(TabBarActivity.class);
        ActivityController<ProviderRequestedV2Activity> requestedScreen = Robolectric.buildActivity(ProviderRequestedV2Activity.class).setup();
        ProviderRequestedV2Activity requested = requestedScreen.get();
        TextView title = requested.findViewById(R.id.activity_provider_requested_title);
        waitFor(() -> title.getText().toString().equals(app().getString(R.string.activity_provider_requested_v2_provider_requested, "Sofie")));
        waitForSheet(tabBar, R.string.bottom_sheet_peek_description_requested);

        server.advanceOrder(orderId, 2);
        poll();
        waitFor(() -> title.getText().toString().equals(app().getString(R.string.activity_provider_requested_v2_provider_confirmed, "Sofie")));
        waitForSheet(tabBar, R.string.bottom_sheet_peek_description_confirmed);

        server.advanceOrder(orderId, 4);
        poll();
        started(ProviderEnrouteActivity.class);
        assertTrue(requested.isFinishing());
        // Android pauses and destroys a finished screen, which ends its polling.
        requestedScreen.pause().stop().destroy();
        waitForSheet(tabBar, R.string.bottom_sheet_peek_description_enroute);
        assertTrue(sheetContent(tabBar) instanceof ProviderEnrouteFragment);

        ProviderEnrouteActivity enroute = launch(ProviderEnrouteActivity.class);
        waitFor(() -> ((ViewGroup) enroute.findViewById(R.id.activity_provider_enroute_options_menu)).getChildCount() > 0);
        server.advanceOrder(orderId, 5);
        poll();
        started(ProviderArrivedV2Activity.class);
        assertTrue(enroute.isFinishing());
        waitForSheet(tabBar, R.string.bottom_sheet_peek_description_arrived);
        assertTrue(sheetContent(tabBar) instanceof ProviderArrivedV2Fragment);
    }

    /** Slip: a screen resumed before its next polling tick started a second chain beside the first. */
    @Test
    public void aPauseAndResumeKeepOnePollingChain() throws Exception {
        signUp();
        ActivityController<TabBarActivity> screen = Robolectric.buildActivity(TabBarActivity.class).setup();
        screen.pause().resume();
        assertEquals(1, queuedPollingTicks(screen.get()));
        poll();
        assertEquals(1, queuedPollingTicks(screen.get()));
    }

    /** Job 16 by push: a push delivered as the system would refreshes the en-route screen at once. */
    @Test
    public void aPushRefreshesTheEnrouteScreen() throws Exception {
        pushMovesTheEnrouteScreenOn(true);
    }

    /** Slip: PushCallback called its listeners on the pushing thread; a silent push arrives on a worker thread. */
    @Test
    public void aSilentPushReachesTheEnrouteScreenOnTheMainThread() throws Exception {
        pushMovesTheEnrouteScreenOn(false);
    }

    private void pushMovesTheEnrouteScreenOn(boolean withAlert) throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        server.advanceOrder(orderId, 4);
        // A resumed screen in front has the window focus, which the screen checks before refreshing.
        ProviderEnrouteActivity enroute = Robolectric.buildActivity(ProviderEnrouteActivity.class).setup().windowFocusChanged(true).get();
        waitFor(() -> ((ViewGroup) enroute.findViewById(R.id.activity_provider_enroute_options_menu)).getChildCount() > 0);

        server.advanceOrder(orderId, 5);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "ProviderEnRoute").putExtra("orderId", orderId);
        if (withAlert) push.putExtra("alert", "Sofie has arrived");
        Robolectric.buildService(FirebaseCloudMessagingService.class, push).create().startCommand(0, 1);
        // No polling interval passes here: only the push can move the screen on.
        started(ProviderArrivedV2Activity.class);
        assertTrue(enroute.isFinishing());
    }

    /** Slip: a push showed the loading dialog on the en-route and arrived screens, and no refresh dismissed it. */
    @Test
    public void aPushRefreshesTheOrderScreensWithoutLeavingTheSpinner() throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        server.advanceOrder(orderId, 4);
        ActivityController<ProviderEnrouteActivity> enrouteScreen = Robolectric.buildActivity(ProviderEnrouteActivity.class).setup().windowFocusChanged(true);
        ProviderEnrouteActivity enroute = enrouteScreen.get();
        waitFor(() -> ((ViewGroup) enroute.findViewById(R.id.activity_provider_enroute_options_menu)).getChildCount() > 0);
        push(orderId);
        waitFor(() -> spinner(enroute) != null);
        waitFor(() -> !spinnerShown(enroute));
        assertFalse(enroute.isFinishing());
        // Closed, the screen no longer listens for pushes.
        enrouteScreen.windowFocusChanged(false).pause().stop().destroy();

        server.advanceOrder(orderId, 5);
        ActivityController<ProviderArrivedActivity> arrivedScreen = Robolectric.buildActivity(ProviderArrivedActivity.class).setup().windowFocusChanged(true);
        ProviderArrivedActivity arrived = arrivedScreen.get();
        TextView info = arrived.findViewById(R.id.activity_provider_arrived_info_text_1);
        waitFor(() -> info.getText().length() > 0);
        push(orderId);
        waitFor(() -> spinner(arrived) != null);
        waitFor(() -> !spinnerShown(arrived));
        arrivedScreen.windowFocusChanged(false).pause().stop().destroy();
    }

    /**
     * Slips: one failed poll closed the requested screen and ended the service on the arrived
     * screen (review opened, screen closed), and a failed end-service request left the loading
     * dialog over the arrived screen and sheet.
     */
    @Test
    public void aFailedRequestOnTheOrderScreensNeitherEndsTheOrderNorLeavesTheSpinner() throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        String api = System.getProperty("daltalio.api.url");
        try {
            System.setProperty("daltalio.api.url", UNREACHABLE);
            // The requested screen's only request is its poll; the queue says when its answer has been handled.
            AtomicInteger handled = new AtomicInteger();
            RequestBuilder.getInstance(app()).getRequestQueue().addRequestFinishedListener(request -> handled.incrementAndGet());
            ProviderRequestedV2Activity requested = launch(ProviderRequestedV2Activity.class);
            waitFor(() -> handled.get() > 0);
            assertFalse(requested.isFinishing());

            server.advanceOrder(orderId, 5);
            ProviderArrivedV2Activity arrived = launch(ProviderArrivedV2Activity.class);
            waitFor(() -> !spinnerShown(arrived));
            assertFalse(arrived.isFinishing());

            System.setProperty("daltalio.api.url", api);
            poll();
            TextView title = arrived.findViewById(R.id.activity_arrived_actionbar_title);
            waitFor(() -> title.getText().length() > 0);
            System.setProperty("daltalio.api.url", UNREACHABLE);
            endServiceFails(arrived, arrived.getWindow().getDecorView());
            assertFalse(arrived.isFinishing());

            System.setProperty("daltalio.api.url", api);
            TabBarActivity tabBar = launch(TabBarActivity.class);
            waitForSheet(tabBar, R.string.bottom_sheet_peek_description_arrived);
            waitFor(() -> !spinnerShown(tabBar));
            System.setProperty("daltalio.api.url", UNREACHABLE);
            endServiceFails(tabBar, sheetContent(tabBar).getView());
        } finally {
            System.setProperty("daltalio.api.url", api);
        }
        assertEquals(5, call(l -> OrdersAPI.getOrder(app(), orderId, l)).object.getInt("status"));
    }

    /**
     * Slip: an order screen paused and resumed within one interval kept its old polling loop beside
     * the new one (the en-route screen's and sheet's provider position, the arrived sheet's
     * additional orders), so each quick return added a loop.
     */
    @Test
    public void aQuickPauseAndResumeKeepsOnePollingLoop() throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        server.advanceOrder(orderId, 4);
        ActivityController<ProviderEnrouteActivity> enroute = Robolectric.buildActivity(ProviderEnrouteActivity.class).setup();
        pauseAndResume(enroute, ProviderEnrouteActivity.class);

        ActivityController<TabBarActivity> tabBar = Robolectric.buildActivity(TabBarActivity.class).setup();
        waitForSheet(tabBar.get(), R.string.bottom_sheet_peek_description_enroute);
        pauseAndResume(tabBar, ProviderEnrouteFragment.class);

        server.advanceOrder(orderId, 5);
        poll();
        waitForSheet(tabBar.get(), R.string.bottom_sheet_peek_description_arrived);
        pauseAndResume(tabBar, ProviderArrivedV2Fragment.class);
    }

    /** Slip: an order that ends under the en-route screen went home without clearing the task (Back led back to it). */
    @Test
    public void aCancelledOrderTakesTheEnrouteScreenHomeInAClearedTask() throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        server.advanceOrder(orderId, 4);
        ProviderEnrouteActivity enroute = launch(ProviderEnrouteActivity.class);
        waitFor(() -> ((ViewGroup) enroute.findViewById(R.id.activity_provider_enroute_options_menu)).getChildCount() > 0);
        server.advanceOrder(orderId, 3);
        poll();
        assertTabBarIsTheTasksRoot();
        assertTrue(enroute.isFinishing());
    }

    /**
     * Slip: the en-route screen's cancel, the arrived screen's back and the finished screen's
     * continue asked for a cleared task without a new one, which Android ignores, so the old order
     * screens stayed under the tab bar.
     */
    @Test
    public void theOrderScreensLeaveForTheTabBarAsTheTasksRoot() throws Exception {
        signUp();
        String orderId = placeOrderNow(provider("sofie@example.com"), 1);
        server.advanceOrder(orderId, 4);
        ProviderEnrouteActivity enroute = launch(ProviderEnrouteActivity.class);
        enroute.findViewById(R.id.cancel_button).performClick();
        assertTabBarIsTheTasksRoot();

        server.advanceOrder(orderId, 5);
        ProviderArrivedV2Activity arrived = launch(ProviderArrivedV2Activity.class);
        arrived.findViewById(R.id.activity_arrived_actionbar_close_btn).performClick();
        assertTabBarIsTheTasksRoot();

        OrderFinishedActivity finished = launch(OrderFinishedActivity.class);
        finished.findViewById(R.id.activity_order_finished_continue_btn).performClick();
        assertTabBarIsTheTasksRoot();
    }

    /** Job 17: the arrived screen opens an additional order; one is accepted, another declined. */
    @Test
    public void acceptsOneAdditionalOrderAndDeclinesAnother() throws Exception {
        signUp();
        Provider sofie = provider("sofie@example.com");
        List<Service> offered = services(sofie, 3);
        String orderId = placeOrderNow(sofie, 1);
        server.advanceOrder(orderId, 5);
        String first = server.addAdditionalOrder(orderId, offered.get(1).getServiceID());

        launch(ProviderArrivedV2Activity.class);
        ProviderArrivedV2AdditionalOrdersActivity offer = launch(ProviderArrivedV2AdditionalOrdersActivity.class,
                started(ProviderArrivedV2AdditionalOrdersActivity.class));
        waitForOffer(offer, offered.get(1));
        offer.findViewById(R.id.activity_arrived_additional_orders_accept_btn).performClick();
        waitFor(offer::isFinishing);

        String second = server.addAdditionalOrder(orderId, offered.get(2).getServiceID());
        ProviderArrivedV2AdditionalOrdersActivity nextOffer = launch(ProviderArrivedV2AdditionalOrdersActivity.class);
        waitForOffer(nextOffer, offered.get(2));
        nextOffer.findViewById(R.id.activity_arrived_additional_orders_services_decline_button).performClick();
        waitFor(nextOffer::isFinishing);

        JSONArray additional = call(l -> OrdersAPI.getAdditionalOrders(app(), orderId, l)).array;
        assertEquals(1, additional.length());
        assertEquals(first, additional.getJSONObject(0).getString("_id"));
        assertEquals(2, additional.getJSONObject(0).getInt("status"));
        assertFalse(additional.toString().contains(second));
    }

    /** Job 18: end the service, review the provider, then book again, book another service and share. */
    @Test
    public void endsTheServiceReviewsAndBooksAgain() throws Exception {
        signUp();
        Provider sofie = provider("sofie@example.com");
        List<Service> ordered = services(sofie, 2);
        String orderId = placeOrderNow(sofie, 2);
        server.advanceOrder(orderId, 5);

        ProviderArrivedV2Activity arrived = launch(ProviderArrivedV2Activity.class);
        TextView arrivedTitle = arrived.findViewById(R.id.activity_arrived_actionbar_title);
        waitFor(() -> arrivedTitle.getText().length() > 0);
        arrived.findViewById(R.id.activity_arrived_continue_btn).performClick();
        confirmAlert();
        ReviewActivity review = launch(ReviewActivity.class, started(ReviewActivity.class));
        assertEquals(6, call(l -> OrdersAPI.getOrder(app(), orderId, l)).object.getInt("status"));

        View submit = review.findViewById(R.id.reviews_submit);
        ((RatingBar) review.findViewById(R.id.reviews_vibes_rating)).setRating(5);
        ((RatingBar) review.findViewById(R.id.reviews_ontime_rating)).setRating(4);
        assertFalse(submit.isEnabled());
        ((RatingBar) review.findViewById(R.id.reviews_quality_rating)).setRating(3);
        String text = "Lovely cut " + orderId;
        ((EditText) review.findViewById(R.id.reviews_describe_et)).setText(text);
        submit.performClick();
        OrderFinishedActivity finished = launch(OrderFinishedActivity.class, started(OrderFinishedActivity.class));

        JSONObject stored = call(l -> UsersAPI.getProviderReviews(app(), sofie.getId(), l)).array.getJSONObject(0);
        assertEquals(text, stored.getString("text"));
        assertEquals(4, stored.getInt("on_time_rating"));
        assertEquals(5, stored.getInt("vibes_rating"));
        assertEquals(3, stored.getInt("quality_rating"));

        LinearLayout options = finished.findViewById(R.id.activity_order_finished_options_list);
        option(options, R.string.activity_order_finished_option_book_again, "Sofie").performClick();
        Intent again = started(TabBarActivity.class);
        assertEquals(sofie.getId(), again.getStringExtra("book_again_provider_id"));
        List<Service> chosen = (List<Service>) again.getSerializableExtra("pre_selected_services");
        assertEquals(2, chosen.size());
        assertEquals(ordered.get(0).getServiceID(), chosen.get(0).getServiceID());
        assertEquals(ordered.get(1).getServiceID(), chosen.get(1).getServiceID());

        option(options, R.string.activity_order_finished_option_book_another_service, "Sofie").performClick();
        Intent another = started(TabBarActivity.class);
        assertEquals(sofie.getId(), another.getStringExtra("book_again_provider_id"));
        assertFalse(another.hasExtra("pre_selected_services"));

        option(options, R.string.activity_order_finished_option_recommend, "Sofie").performClick();
        Intent share = nextChooser();
        assertEquals(app().getString(R.string.share_provider_profile_text, "Sofie"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Slip: after a photo was cropped, or a capture cancelled, submit followed the description
     * instead of the ratings, so a fully rated review without text could not be sent.
     */
    @Test
    public void aPhotoKeepsSubmitFollowingTheRatings() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ReviewActivity review = launch(ReviewActivity.class);
        View submit = review.findViewById(R.id.reviews_submit);
        ((RatingBar) review.findViewById(R.id.reviews_vibes_rating)).setRating(5);
        ((RatingBar) review.findViewById(R.id.reviews_ontime_rating)).setRating(4);
        ((RatingBar) review.findViewById(R.id.reviews_quality_rating)).setRating(3);

        Intent capture = takePhoto(review);
        shadowOf(review).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) review.findViewById(R.id.reviews_picture)).getDrawable());
        assertTrue(submit.isEnabled());

        capture = takePhoto(review);
        assertFalse(submit.isEnabled());
        shadowOf(review).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(submit.isEnabled());

        // Slip: a screen recreated while the camera ran had lost the photo's path, and its result crashed it.
        ActivityController<ReviewActivity> screen = Robolectric.buildActivity(ReviewActivity.class).setup();
        capture = takePhoto(screen.get());
        screen.recreate();
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotNull(((CropImageView) screen.get().findViewById(R.id.profile_pic_cropImageView)).getCroppedBitmap());
    }

    /** Slip: sharing a review to Facebook without a photo compressed a null bitmap. */
    @Test
    public void aReviewIsSharedToFacebookWithoutAPhoto() throws Exception {
        ReviewActivity review = launch(ReviewActivity.class);
        review.findViewById(R.id.facebook_image).performClick();
        Intent share = nextChooser();
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Slip: the requested screen and sheet took the picture to share from a drawing cache never made, so only text went out. */
    @Test
    public void theRequestedScreenAndSheetShareTheProvidersPicture() throws Exception {
        signUp();
        placeOrderNow(provider("sofie@example.com"), 1);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProviderRequestedV2Activity requested = launch(ProviderRequestedV2Activity.class);
        sharesThePicture(requested.findViewById(R.id.activity_provider_requested_options_list));

        TabBarActivity tabBar = launch(TabBarActivity.class);
        waitForSheet(tabBar, R.string.bottom_sheet_peek_description_requested);
        sharesThePicture(sheetContent(tabBar).getView().findViewById(R.id.activity_provider_requested_options_list));
    }

    /** Job 19: contact or call the provider, contact support, the order summary, cancel the order. */
    @Test
    public void theOrderOptions() throws Exception {
        signUp();
        MSApplication.getInstance().fetchGlobalConfig();
        waitFor(() -> Preferences.getStringPreference("support_phone", app()) != null);
        Provider sofie = provider("sofie@example.com");
        String orderId = placeOrderNow(sofie, 1);
        ProviderRequestedV2Activity requested = launch(ProviderRequestedV2Activity.class);
        LinearLayout options = requested.findViewById(R.id.activity_provider_requested_options_list);
        waitFor(() -> options.getChildCount() > 0);

        option(options, R.string.activity_appointment_details_option_contact, "Sofie").performClick();
        assertEquals(sofie.getId(), ((Provider) started(ChatActivity.class).getSerializableExtra("provider")).getId());

        option(options, R.string.activity_appointment_details_option_call, "Sofie").performClick();
        assertEquals("tel:" + sofie.getPhone(), nextAction(Intent.ACTION_DIAL).getDataString());

        option(options, R.string.activity_appointment_details_option_contact_daltalio, "").performClick();
        latestAlert().getListView().performItemClick(null, 0, 0);
        assertEquals("tel:" + Preferences.getStringPreference("support_phone", app()), nextAction(Intent.ACTION_DIAL).getDataString());

        option(options, R.string.activity_appointment_details_option_view_order_summary, "").performClick();
        AppointmentDetailsSummaryActivity summary = launch(AppointmentDetailsSummaryActivity.class, started(AppointmentDetailsSummaryActivity.class));
        assertEquals("Sofie " + sofie.getLast_name(), ((TextView) summary.findViewById(R.id.order_summary_name)).getText().toString());
        assertEquals(app().getString(R.string.confirm_order_now), ((TextView) summary.findViewById(R.id.order_summary_date)).getText().toString());

        option(options, R.string.activity_appointment_details_option_cancel_order, "").performClick();
        confirmAlert();
        started(TabBarActivity.class);
        assertTrue(requested.isFinishing());
        assertEquals(3, call(l -> OrdersAPI.getOrder(app(), orderId, l)).object.getInt("status"));
    }

    /**
     * Slip: an appointment under way comes back from the open-order call as a plain Order; its
     * summary (OrderSummaryFragment in AppointmentDetailsSummaryActivity) cast it to Appointment.
     */
    @Test
    public void theSummaryOfAnAppointmentUnderWayOpens() throws Exception {
        signUp();
        Provider emma = provider("studio@example.com");
        String orderId = requestAppointment(emma, services(emma, 1));
        server.advanceOrder(orderId, 5);
        ProviderArrivedV2Activity arrived = launch(ProviderArrivedV2Activity.class);
        LinearLayout options = arrived.findViewById(R.id.activity_arrived_options_list);
        waitFor(() -> options.getChildCount() > 0);

        option(options, R.string.activity_appointment_details_option_view_order_summary, "").performClick();
        Intent intent = started(AppointmentDetailsSummaryActivity.class);
        assertTrue(((Order) intent.getSerializableExtra("order")).isAppointment());
        AppointmentDetailsSummaryActivity summary = launch(AppointmentDetailsSummaryActivity.class, intent);
        assertFalse(summary.isFinishing());
        assertEquals("Emma " + emma.getLast_name(), ((TextView) summary.findViewById(R.id.order_summary_name)).getText().toString());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.activity_appointment_detail_summary_options_list).getVisibility());
    }

    /** Slip: an appointment's summary opened the calendar at the current time, not at the appointment's start. */
    @Test
    public void theSummaryOfAnAppointmentOpensTheCalendarAtItsStart() throws Exception {
        signUp();
        Provider emma = provider("studio@example.com");
        requestAppointment(emma, services(emma, 1));
        Appointment appointment = new Appointment(call(l -> UsersAPI.getPendingAppointments(app(), l)).array.getJSONObject(0));
        AppointmentDetailsSummaryActivity summary = launch(AppointmentDetailsSummaryActivity.class,
                new Intent(app(), AppointmentDetailsSummaryActivity.class).putExtra("appointment", appointment));

        summary.findViewById(R.id.order_summary_show_calendar_button).performClick();
        Intent calendar = nextAction(Intent.ACTION_VIEW);
        assertEquals(appointment.getStart_date().getTime(), ContentUris.parseId(calendar.getData()));
    }

    /** Job 14's card check and job 23 from the confirmation: a saved card makes the confirmation reload its payment state. */
    @Test
    public void aCardSavedFromTheConfirmationReloadsItsPaymentState() throws Exception {
        signUp();
        Provider sofie = provider("sofie@example.com");
        typedAddress();
        ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, confirmIntent(sofie, services(sofie, 1), true));
        // No card yet: the confirmation's card check says so.
        TextView paymentHint = confirm.findViewById(R.id.activity_confirm_order_payment_details_line1_option);
        waitFor(() -> paymentHint.getText().toString().equals(app().getString(R.string.confirm_order_update_payment_details_hint)));

        confirm.findViewById(R.id.activity_confirm_order_payment_details_update_payment_details_button).performClick();
        Intent paymentIntent = started(PaymentDetailsActivity.class);
        PaymentDetailsActivity payment = launch(PaymentDetailsActivity.class, paymentIntent);
        ((EditText) payment.findViewById(R.id.edit_credit_card)).setText("4242424242424242");
        ((EditText) payment.findViewById(R.id.edit_cvv)).setText("123");
        ((EditText) payment.findViewById(R.id.edit_expiration_date)).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) + 3));
        ((EditText) payment.findViewById(R.id.edit_zip)).setText("1165");
        payment.findViewById(R.id.save_payment_button).performClick();
        waitFor(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("4242", call(l -> UsersAPI.getUserMePaymentInfo(app(), l)).object.getString("last_digits"));

        shadowOf(confirm).receiveResult(paymentIntent, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        waitFor(() -> paymentHint.getText().length() == 0);
    }

    // ---- helpers

    /** An address nothing listens on: each API call to it fails at once, as with no network. */
    private static final String UNREACHABLE = "https://127.0.0.1:1";

    /** A silent order push delivered as the system delivers it (it reaches the screens on the main thread later). */
    private static void push(String orderId) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "ProviderEnRoute").putExtra("orderId", orderId);
        Robolectric.buildService(FirebaseCloudMessagingService.class, push).create().startCommand(0, 1);
    }

    /** The screen's loading dialog, if it ever showed one. */
    private static Dialog spinner(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != screen && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            if (dialog instanceof ProgressDialog && context == screen) return dialog;
        }
        return null;
    }

    private static boolean spinnerShown(Activity screen) {
        Dialog spinner = spinner(screen);
        return spinner != null && spinner.isShowing();
    }

    /** Taps the review's photo button; the camera writes a picture where the app asked it to. */
    private static Intent takePhoto(ReviewActivity review) throws Exception {
        review.findViewById(R.id.reviews_picture_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        return capture;
    }

    private static void assertTabBarIsTheTasksRoot() throws Exception {
        int root = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(root, started(TabBarActivity.class).getFlags() & root);
    }

    /** Shares Sofie from the options until the picture is in the share (Picasso hands it on after a short delay). */
    private static void sharesThePicture(LinearLayout options) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (options.getChildCount() == 0) return false;
            option(options, R.string.activity_order_finished_option_recommend, "Sofie").performClick();
            Intent chooser = nextStarted();
            return chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction())
                    && ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM) != null;
        });
    }

    /** Pauses and resumes the screen at once; after a 30 s interval one loop of the poller's is still queued. */
    private static void pauseAndResume(ActivityController<?> screen, Class<?> poller) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, queued(poller));
    }

    /** How many runnables of the class's own (inner) classes wait in the main looper's queue. */
    private static int queued(Class<?> owner) {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(owner.getName() + "$")) count++;
            }
        }
        return count;
    }

    /** Ends the service with the server out of reach: the error alert shows and the loading dialog is gone. */
    private static void endServiceFails(Activity screen, View content) throws Exception {
        content.findViewById(R.id.activity_arrived_continue_btn).performClick();
        confirmAlert();
        waitFor(() -> app().getString(R.string.error_message_default).equals(alertMessage()));
        assertFalse(spinnerShown(screen));
    }

    /** The address typed in the search's location step, which the confirmation sends. */
    private static void typedAddress() {
        FilterHelper.getInstance(app()).setAddress1("Nørregade 7").setAddressZip("1165").setAddressCity("København");
    }

    /** What ServicesFragment sends to the confirmation. */
    private static Intent confirmIntent(Provider provider, List<Service> services, boolean forNow) {
        return new Intent(app(), ConfirmOrderActivity.class).putExtra("provider", provider)
                .putExtra("services", (Serializable) services).putExtra("for_now", forNow);
    }

    private static void enterPromoCode(ConfirmOrderActivity confirm, String code) {
        confirm.findViewById(R.id.activity_confirm_order_booked_services_enter_promo_code_button).performClick();
        AlertDialog dialog = latestAlert();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the latest alert's positive button (its listener runs from the main looper). */
    private static void confirmAlert() {
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of an OptionMenuHelper list with the option's text. */
    private static View option(LinearLayout options, int text, String name) {
        String wanted = String.format(app().getString(text), name);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (((TextView) row.findViewById(R.id.listitem_options_item_text)).getText().toString().equals(wanted)) return row;
        }
        throw new AssertionError("no option " + wanted);
    }

    private static DialogFragment picker(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void waitForOffer(ProviderArrivedV2AdditionalOrdersActivity offer, Service service) throws Exception {
        LinearLayout list = offer.findViewById(R.id.activity_arrived_additional_orders_services_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(service.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.listitem_service_name)).getText().toString());
        assertEquals(service.getPriceString(), ((TextView) offer.findViewById(R.id.activity_arrived_additional_orders_services_total_price)).getText().toString());
    }

    private static void waitForSheet(TabBarActivity tabBar, int description) throws Exception {
        View sheet = tabBar.findViewById(R.id.bottom_sheet);
        TextView peek = sheet.findViewById(R.id.peek_layout_description);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE && peek.getText().toString().equals(app().getString(description)));
    }

    private static Fragment sheetContent(TabBarActivity tabBar) {
        shadowOf(Looper.getMainLooper()).idle();
        OrderBottomSheetFragment sheet = (OrderBottomSheetFragment) tabBar.getSupportFragmentManager().findFragmentById(R.id.bottom_sheet);
        return sheet.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** How many polling ticks the screen has waiting on the main looper. */
    private static int queuedPollingTicks(Activity screen) throws Exception {
        Field tick = EasyContextActivity.class.getDeclaredField("RUNNABLE_POLLING");
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        Field callback = Message.class.getDeclaredField("callback");
        for (Field field : new Field[]{tick, messages, next, callback}) field.setAccessible(true);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = (Message) messages.get(queue); m != null; m = (Message) next.get(m)) {
                if (callback.get(m) == tick.get(screen)) count++;
            }
        }
        return count;
    }

    /** Lets the screens' polling intervals (7 s for the order screens, 10 s for the tab bar) pass. */
    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The next screen of the given type the app starts (other intents, like permission requests, are passed over). */
    private static Intent started(Class<?> type) throws Exception {
        return next(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    private static Intent nextAction(String action) throws Exception {
        return next(intent -> action.equals(intent.getAction()));
    }

    /** The intent offered in the next share chooser. */
    private static Intent nextChooser() throws Exception {
        return nextAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Intent next(Predicate<Intent> match) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent = nextStarted(); intent != null && found[0] == null; intent = nextStarted()) {
                if (match.test(intent)) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A day a month or so ahead on which the seed's providers work (not a Sunday). */
    private static Calendar workdayAhead() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 30);
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // ---- the API, as the app calls it

    private static Provider provider(String email) throws Exception {
        return new Provider(call(l -> ProvidersAPI.getProvider(app(), email, l)).object);
    }

    /** The provider's first services, as ServicesFragment hands them on when the user picks them. */
    private static List<Service> services(Provider provider, int count) throws Exception {
        JSONArray all = call(l -> UsersAPI.getProviderServices(app(), provider.getId(), l)).array;
        List<Service> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject s = all.getJSONObject(i);
            Service service = new Service(s.getString("name"), s.getDouble("price"), s.getInt("type"), s.getString("_id"));
            service.setDuration(s.getInt("duration"));
            picked.add(service);
        }
        return picked;
    }

    private static JSONArray ids(List<Service> services) {
        JSONArray ids = new JSONArray();
        for (Service s : services) ids.put(s.getServiceID());
        return ids;
    }

    private static JSONArray openOrders() throws Exception {
        return call(l -> UsersAPI.getOpenedOrder(app(), l)).array;
    }

    /** An order now with the provider's first services, placed as the confirmation places it. */
    private static String placeOrderNow(Provider provider, int serviceCount) throws Exception {
        JSONArray ids = ids(services(provider, serviceCount));
        return call(l -> UsersAPI.providerPlaceNewOrder(app(), provider.getId(), LOCATION, null, ids, l)).object.getString("_id");
    }

    /** An appointment at the provider's first open time on a workday ahead, requested as the confirmation does. */
    private static String requestAppointment(Provider provider, List<Service> services) throws Exception {
        String start = firstOpenStart(provider);
        return call(l -> UsersAPI.requestProviderAppointment(app(), provider.getId(), start, start, LOCATION, null, ids(services), l))
                .object.getString("_id");
    }

    /** The provider's first open time on a workday ahead, as the API takes it. */
    private static String firstOpenStart(Provider provider) throws Exception {
        Calendar day = workdayAhead();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        JSONArray slots = call(l -> UsersAPI.getProviderOpenTimeslots(app(), provider.getId(), utc(day.getTime()), l)).array;
        return slots.getJSONObject(0).getString("start_date").substring(0, 16) + "Z";
    }
}
