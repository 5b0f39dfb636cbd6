/*
 * Shows appointments as a list sorted by start date, with a date headline above the first
 * appointment of each day. A factory wraps each Appointment in an AppointmentItem. The constructor
 * sorts that list and then walks it once to mark headlines, so the marking depends on the sort
 * having run first. getView fills a reused row with the headline, a service summary, provider and
 * place, and the start time; the service summary arrives later from loadServices.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Appointment;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppointmentsAdapter extends ArrayAdapter<AppointmentsAdapter.AppointmentItem> {


	/**
	 * Returns null when the position has no item, when the appointment is not valid, or when
	 * reading it throws.
	 */
	public Appointment getAppointment(int position) {
		try {
			AppointmentItem appointmentItem = getItem(position);

			if (appointmentItem != null && appointmentItem.appointment.isValid()) {
				return appointmentItem.appointment;
			}
		} catch (Exception e) {}

		return null;
	}


	/**
	 * A null list gives an empty list, so the adapter always has a list to sort.
	 */
	private static List<AppointmentItem> toAppointmentItems(@Nullable List<Appointment> items) {

		List<AppointmentItem> appointmentItems = new ArrayList<>();

		if (items != null) {
			for(Appointment item : items) {
				appointmentItems.add(new AppointmentItem(item));
			}
		}

		return appointmentItems;
	}

	public static AppointmentsAdapter createAppointmentsAdapter(@NonNull Context context, @Nullable List<Appointment> appointments, boolean sortByOpposite) {
		return new AppointmentsAdapter(context, toAppointmentItems(appointments), sortByOpposite);
	}


	private AppointmentsAdapter(@NonNull Context context, @NonNull List<AppointmentItem> items, final boolean sortByOpposite) {
		super(context, R.layout.appointments_item, items);

		// ArrayAdapter sorts the list it was given, so the loop below sees the items in sorted
		// order.
		sort(new Comparator<AppointmentItem>() {
			public int compare(AppointmentItem o1, AppointmentItem o2) {
				int out = 0;
				try {
					if (o1.appointment.getStart_date().after(o2.appointment.getStart_date())) {
						// By default the earliest start comes first. sortByOpposite puts the
						// latest first. Equal starts compare as 0.
						return (sortByOpposite ? -1 : 1);
					} else if (o1.appointment.getStart_date().before(o2.appointment.getStart_date())) {
						return (sortByOpposite ? 1 : -1);
					}
				} catch (Exception e) {
					// If comparing throws, for example on a missing start date, the error is
					// logged and the pair counts as equal.
					Log.e("SORT", String.valueOf(e.getLocalizedMessage()));
				}
				return out;
			}
		});

		// Marks the first item and every item whose day differs from the one before it. For days
		// A, A, B the headlines go on positions 0 and 2, each titled with its day via
		// getDateString. An item whose check throws keeps no headline.
		for (int i = 0; i < items.size(); i++) {
			try {
				Appointment item = items.get(i).appointment;
				if (i == 0) {
					items.get(i).setHeadline(true, getDateString(item.getStart_date(), DateFormat.FULL));
				} else {
					Appointment prevItem = items.get(i - 1).appointment;
					if (!getMilitaryDateString(prevItem.getStart_date()).equals(getMilitaryDateString(item.getStart_date()))) {
						items.get(i).setHeadline(true, getDateString(item.getStart_date(), DateFormat.FULL));
					}
				}
			} catch (Exception e) { }
		}
	}
    
    
    /**
     * Compares ddMMyyyy strings: substring(2) is the month and year, and the first two digits are
     * the day. The words today, yesterday or tomorrow are used only when month and year match
     * today's; for example, day 15 against today's 16 gives yesterday. Any other date, or a
     * parsing failure, falls back to the locale's date format in the given style.
     */
    private String getDateString(@NonNull Date date, int style) {

	    String dateString = getMilitaryDateString(date);
        String dateNow = getMilitaryDateString(new Date());

		try {

			if(dateString.substring(2).equals(dateNow.substring(2))) {

				if(Integer.parseInt(dateString.substring(0, 2)) == Integer.parseInt(dateNow.substring(0, 2))) {
					return getContext().getResources().getString(R.string.date_string_today);
				} else if(Integer.parseInt(dateString.substring(0, 2)) == Integer.parseInt(dateNow.substring(0, 2)) - 1) {
					return getContext().getResources().getString(R.string.date_string_yesterday);
				} else if(Integer.parseInt(dateString.substring(0, 2)) == Integer.parseInt(dateNow.substring(0, 2)) + 1) {
					return getContext().getResources().getString(R.string.date_string_tomorrow);
				}
			}
		} catch (Exception e) { }
		return DateFormat.getDateInstance(style, Locale.getDefault()).format(date);
    }
	
	/**
	 * Gives day, month and four-digit year as digits, so two dates on the same calendar day give
	 * equal strings.
	 */
	private String getMilitaryDateString(@NonNull Date date) {
		return new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(date);
	}


    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.appointments_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ButterKnife.bind(this, convertView);

		final AppointmentItem item = getItem(position);
        if (item != null) {
	        // Visibility and text are set on every call, so a reused row never keeps an earlier
	        // item's headline.
	        viewHolder.headline.setVisibility(item.headline ? View.VISIBLE : View.GONE);
	        viewHolder.headline.setText(item.title);
            if (item.appointment != null) {
                // The row may be recycled before the services arrive: the tag tells the reply
                // whether the row still shows this item.
                viewHolder.serviceName.setText(null);
                viewHolder.serviceName.setTag(item);
                item.appointment.loadServices(getContext(), new OrderService.OrderServiceRequestListener() {
                    @Override
                    public void onSuccess(OrderService model) {

                    }

                    @Override
                    public void onSuccess(ArrayList<OrderService> models) {
                        // serviceName is set only when loading succeeds with at least one service
                        // and the row still shows this item. Otherwise it stays empty.
                        if (models.size() > 0 && viewHolder.serviceName.getTag() == item) {
                            try {
                                String summary = models.get(0).getName();
                                if (models.size() > 1) {
                                    // For three services where the first is named Cut, the text is
                                    // "Cut + 2".
                                    summary += " + " + (models.size() - 1);
                                }
                                viewHolder.serviceName.setText(summary);
                                viewHolder.serviceName.setSelected(true);
                            } catch (Exception e) { }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });

                Provider appointmentProvider = item.appointment.getProvider();
                // Without a provider, userData is not set and a reused row keeps its earlier text.
                if (appointmentProvider != null) {
                    viewHolder.userData.setText(appointmentProvider.getFirst_name() + ", " + item.appointment.getLocation());
                    viewHolder.userData.setSelected(true);
                }

                // The AM/PM marker is shown separately in timeAmPm. Only " am", " pm", " AM" and "
                // PM" with a leading space are stripped from the time. Without a start date both
                // stay empty.
                if (item.appointment.getStart_date() != null) {
                    viewHolder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(item.appointment.getStart_date()).replace(" am", "").replace(" pm", "").replace(" AM", "").replace(" PM", ""));
                    viewHolder.time.setSelected(true);

                    // Pattern "a" gives the locale's AM/PM marker, upper-cased for display.
                    viewHolder.timeAmPm.setText(new SimpleDateFormat("a", Locale.getDefault()).format(item.appointment.getStart_date()).toUpperCase());
                    viewHolder.timeAmPm.setSelected(true);
                } else {
                    viewHolder.time.setText(null);
                    viewHolder.timeAmPm.setText(null);
                }
            }
        }
        
        return convertView;
    }


    /**
     * Pairs an appointment with its headline flag and title. These stay false and null unless the
     * constructor's loop marks the item.
     */
    static class AppointmentItem {
    
        private boolean headline = false;
        private String title = null;
        
        private Appointment appointment;
        
        AppointmentItem(@NonNull Appointment appointment) {
            this.appointment = appointment;
        }

        void setHeadline(boolean headline, @Nullable String title) {
            this.headline = headline;
            this.title = title;
        }
    }
	
	
	/**
	 * Holds the five text views of a row, bound by ButterKnife when the row is first inflated.
	 */
	class ViewHolder {
		
		@Bind(R.id.appointments_item_headline)
		TextView headline;
		
		@Bind(R.id.appointments_item_service_name)
		TextView serviceName;
		
		@Bind(R.id.appointments_item_user_data)
		TextView userData;
		
		@Bind(R.id.appointments_item_time)
		TextView time;
		
		@Bind(R.id.appointments_item_time_2)
		TextView timeAmPm;
		
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
