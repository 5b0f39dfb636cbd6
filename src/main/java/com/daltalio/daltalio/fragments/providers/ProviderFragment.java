/*
 * Shows one provider's profile page. onCreate reads the provider and any pre-selected services
 * from the arguments. onCreateView fills the header and starts up to three independent server
 * calls, whose callbacks fill the gallery strip, the average-price symbols and the rating-stars
 * image. The views those callbacks update are captured as finals, so they can be written after
 * onCreateView has returned. Below the header, a ViewPager with four child pages (services, bio,
 * reviews, more) is tied to the tab bar, and the inner pager adapter builds each page from a fresh
 * bundle carrying the same provider and services.
 */
package com.daltalio.daltalio.fragments.providers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.GalleryActivity;
import com.daltalio.daltalio.adapter.ListViewProviderGalleryAdapter;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.ProviderService;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class ProviderFragment extends Fragment {
	/**
	 * The provider shown. It stays null when there are no arguments or reading them fails, and
	 * every dereference in this fragment checks for null first.
	 */
	private Provider mProvider;
	/**
	 * Services to show as already chosen; passed on to the child pages only when the list is
	 * non-empty.
	 */
	private List<Service> mPreSelectedServices;

	/**
	 * Reads the same keys that ProvidersFragment writes when opening this screen and that getItem
	 * writes for the child pages. A provider value of the wrong type makes the cast throw, and the
	 * swallowed exception leaves the fields null, which the view code treats as no provider.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		try {
			if (bundle != null) {
				mProvider = (Provider) bundle.getSerializable("provider_bundle");
				mPreSelectedServices = (List<Service>) bundle.getSerializable("pre_selected_services");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the page in three steps: header data that depends on network answers, header items
	 * taken straight from the provider fields, then the tabbed pager. Callbacks may arrive after
	 * this method returns and write into the views captured here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.provider_fragment, container, false);
		final TwoWayView galleryView = (TwoWayView) rootView.findViewById(R.id.gallery_list_view);

		// set Provider Images Gallery
		if (mProvider != null) {
			// Runs only when there is a provider. The strip stays empty if the request fails,
			// since onFailure and the object-form onSuccess do nothing.
			ProvidersAPI.getProviderGalleryImages(getActivity(), mProvider.getId(), new RequestListener() {
				@Override
				public void onSuccess(JSONObject response) {
				}

				@Override
				public void onSuccess(JSONArray response) {
					try {

						ArrayList<String> pics = new ArrayList<>();
						// An entry without a string image field is skipped, so positions in pics,
						// and in the strip, count only usable entries; e.g. three entries with the
						// middle one lacking image give two pictures.
						for (int i = 0; i < response.length(); i++) {
							try {
								pics.add(response.getJSONObject(i).getString("image"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ListViewProviderGalleryAdapter adapter = new ListViewProviderGalleryAdapter(getActivity(), pics);
						galleryView.setAdapter(adapter);

						galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								try {
									// Passes the whole list and the tapped position so the gallery
									// screen can open at that picture. i indexes pics directly
									// because the adapter was built from the same list.
									startActivity(new Intent(getActivity(), GalleryActivity.class).putExtra("images_list", pics).putExtra("selected_image", i));
								} catch (Exception e) { /**/ }
							}
						});

					} catch (Exception e) { /**/ }
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
				}
			});
		}


		// set verified status
		if (mProvider != null && mProvider.isValid()) {
			// Verified status, price and rating are filled only for a provider that passes
			// isValid; otherwise those views keep their layout defaults.
			if (mProvider.getVerified())
				rootView.findViewById(R.id.verified_layout).setVisibility(View.VISIBLE);

			// set Providers Average Price
			final TextView providerPrice = (TextView) rootView.findViewById(R.id.providers_item_price);
			// An object answer instead of an array is handled like a failure: the price text is
			// blanked and the separator is made INVISIBLE, so it still takes its space in the
			// layout.
			UsersAPI.getProviderServices(getContext(), mProvider.getId(), new RequestListener() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						providerPrice.setText("");
						TextView spliterView = (TextView) rootView.findViewById(R.id.provider_price_rating_spliter);
						spliterView.setVisibility(View.INVISIBLE);
					} catch (Exception e) { /**/ }

				}

				@Override
				public void onSuccess(JSONArray response) {
					try {

						List<ProviderService> providerServices = new ArrayList<>();
						for (int j = 0; j < response.length(); j++) {
							try {
								// Entries that fail to parse or fail isValid are dropped silently,
								// so the average covers only valid services.
								ProviderService providerService = new ProviderService(response.getJSONObject(j));
								if (providerService.isValid()) {
									providerServices.add(providerService);
								}

							} catch (Exception e) {
							}
						}
						// No valid services is no price data: cleared as on failure.
						if (providerServices.isEmpty()) {
							onFailure(0, null);
							return;
						}
						double priceAverage = 0.0;
						for (ProviderService service : providerServices) {
							priceAverage += service.getPrice();
						}
						// The mean price is mapped to symbols with strict bounds. E.g. prices 30
						// and 90 average 60, which is above 25 but not above 75, giving "$$". An
						// average of exactly 100 gives "$$$" and exactly 25 gives "$".
						priceAverage = priceAverage / providerServices.size();
						if (priceAverage > 100)
							providerPrice.setText("$$$$");
						else if (priceAverage > 75.0d)
							providerPrice.setText("$$$");
						else if (priceAverage > 25.0d)
							providerPrice.setText("$$");
						else
							providerPrice.setText("$");

					} catch (Exception e) { /**/ }
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
					try {
						providerPrice.setText("");
						TextView spliterView = (TextView) rootView.findViewById(R.id.provider_price_rating_spliter);
						spliterView.setVisibility(View.INVISIBLE);
					} catch (Exception e) { /**/ }
				}
			});

			// set Providers Average Rating Stars
			final ImageView ratingStars = (ImageView) rootView.findViewById(R.id.providers_item_stars);
			// Any non-array answer or a failure shows the zero-star image.
			UsersAPI.getProviderReviews(getContext(), mProvider.getId(), new RequestListener() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						ratingStars.setImageResource(R.drawable.female_star_sm_filled0);
					} catch (Exception e) { /**/ }

				}

				@Override
				public void onSuccess(JSONArray response) {
					try {
						double rating = 0.0;
						// set reviews data
						for (int i = 0; i < response.length(); i++) {
							try {
								rating += response.getJSONObject(i).getDouble("quality_rating");
								rating += response.getJSONObject(i).getDouble("vibes_rating");
								rating += response.getJSONObject(i).getDouble("on_time_rating");
							} catch (Exception e) { /**/ }
						}
						// Sums three scores per review and divides by three times the review
						// count, giving the mean of all scores. E.g. reviews (5,4,3) and (4,4,4)
						// sum to 24, and 24 / 6 = 4.0. For an empty array, Math.max keeps the
						// divisor at 3, so the result is 0 rather than a division by zero.
						rating = rating / (Math.max(response.length(), 1) * 3);

						// Rounds to the nearest whole star, e.g. 3.5 becomes 4 and 2.4 becomes 2.
						// Anything outside 1 to 5, including 0 for no reviews, shows the zero-star
						// image.
						switch ((int) Math.round(rating)) {
							case 1:
								ratingStars.setImageResource(R.drawable.female_star_sm_filled1);
								break;

							case 2:
								ratingStars.setImageResource(R.drawable.female_star_sm_filled2);
								break;

							case 3:
								ratingStars.setImageResource(R.drawable.female_star_sm_filled3);
								break;

							case 4:
								ratingStars.setImageResource(R.drawable.female_star_sm_filled4);
								break;

							case 5:
								ratingStars.setImageResource(R.drawable.female_star_sm_filled5);
								break;

							default:
								ratingStars.setImageResource(R.drawable.female_star_sm_filled0);
								break;
						}

					} catch (Exception e) { /**/ }
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
					try {
						ratingStars.setImageResource(R.drawable.female_star_sm_filled0);
					} catch (Exception e) { /**/ }
				}
			});
		}


		ImageView actionbarRightImage = (ImageView) rootView.findViewById(R.id.actionbar_right_image);
		// With a thumbnail, the header shows it as a circle, and a tap opens the gallery with only
		// the full-size profile picture and no start position. Otherwise a placeholder is shown
		// with no tap action.
		if (mProvider != null && mProvider.getProfile_pic_thumbnail() != null) {
			new PicassoImageLoader(mProvider.getProfile_pic_thumbnail()).loadMediaCircleThumbnail(getActivity(), actionbarRightImage, null);

			actionbarRightImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						ArrayList<String> imagesList = new ArrayList<>();
						imagesList.add(mProvider.getProfile_pic());
						startActivity(new Intent(getActivity(), GalleryActivity.class).putExtra("images_list", imagesList));

					} catch (Exception e) {
					}
				}
			});

		} else {
			actionbarRightImage.setImageResource(R.drawable.profile_placeholder);
		}
		
		// The title is left as in the layout when there is no provider or no first name.
		TextView actionbarTitel = (TextView) rootView.findViewById(R.id.actionbar_titel_bottom_line);
		if (mProvider != null && mProvider.getFirst_name() != null) {
			actionbarTitel.setText(mProvider.getFirst_name());
		}
		RelativeLayout backLayout = (RelativeLayout) rootView.findViewById(R.id.actionbar_back_button);
		// Back delegates to the host activity. If the fragment is detached, getActivity() returns
		// null and the resulting exception is swallowed.
		ViewUtils.setTouchAnimation(new View[]{backLayout});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					getActivity().onBackPressed();
				} catch (Exception e) {
				}
			}
		});


		//Initialize the ViewPager
		ViewPager pViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_provider);
		// The pages live in the child fragment manager, so they follow this fragment's lifecycle.
		// setupWithViewPager takes the tab titles from getPageTitle and, with auto-refresh on,
		// rebuilds the tabs when the adapter's data changes.
		TabLayout tabBar = (TabLayout) rootView.findViewById(R.id.tabBar_provider);

		//Declare the adapter
		MyProviderPagerAdapter providerAdapter = new MyProviderPagerAdapter(getChildFragmentManager());
		// With four pages and a limit of four, every page stays alive once created, so switching
		// tabs does not rebuild them.
		pViewPager.setOffscreenPageLimit(4);

		//Setting the adapter to the view pager
		pViewPager.setAdapter(providerAdapter);

		//Bind the tab bar to the view pager
		tabBar.setupWithViewPager(pViewPager, true);

		return rootView;
	}

	/**
	 * Maps positions 0 to 3 to the services, bio, reviews and more pages; getCount, getPageTitle
	 * and getItem must agree on these four positions.
	 */
	private class MyProviderPagerAdapter extends FragmentStatePagerAdapter {
		public MyProviderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		//Return the title of the pages
		@Override
		public CharSequence getPageTitle(int position) {

			// Any position outside 0 to 3 gets a null title.
			String tabTitle = null;
			switch (position) {
				case 0:
					tabTitle = getResources().getString(R.string.services_tab);
					break;
				case 1:
					tabTitle = getResources().getString(R.string.bio_tab);
					break;
				case 2:
					tabTitle = getResources().getString(R.string.reviews_tab);
					break;
				case 3:
					tabTitle = getResources().getString(R.string.more_tab);
					break;
			}
			return tabTitle;
		}

		@Override
		public Fragment getItem(int pos) {

			// A new bundle is made for each page, so no two fragments share one arguments object.
			Bundle argsBundle = new Bundle();
			argsBundle.putSerializable("provider_bundle", mProvider);
			if (mPreSelectedServices != null && mPreSelectedServices.size() > 0) {
				argsBundle.putSerializable("pre_selected_services", (Serializable) mPreSelectedServices);
			}

			Fragment frag;
			switch (pos) {
				case 0:
					frag = instantiateFragment(ServicesFragment.class, argsBundle);
					break;

				case 1:
					frag = instantiateFragment(BioFragment.class, argsBundle);
					break;

				case 2:
					frag = instantiateFragment(ReviewsFragment.class, argsBundle);
					break;

				case 3:
					frag = instantiateFragment(MoreFragment.class, argsBundle);
					break;
				// Out-of-range positions fall back to the services page.
				default:
					frag = instantiateFragment(ServicesFragment.class, argsBundle);
			}
			return frag;
		}

		// How many pages
		@Override
		public int getCount() {
			// Must match the four positions handled in getItem and getPageTitle.
			return 4;
		}
	}

	/**
	 * Both overloads create the fragment by class name through Fragment.instantiate; the second
	 * also sets args as the new fragment's arguments.
	 */
	private Fragment instantiateFragment(Class<?> clazz) {
		return Fragment.instantiate(getActivity(), clazz.getName());
	}

	private Fragment instantiateFragment(Class<?> clazz, Bundle args) {
		return Fragment.instantiate(getActivity(), clazz.getName(), args);
	}

	/**
	 * Rebuilds the tab bar by hand with the four page titles in pager order. The indicator height
	 * is 4 density-independent pixels converted to pixels and truncated to int, e.g. 8 px at
	 * density 2.0.
	 */
	private void setUpTabBar(Context context, TabLayout tabLayout) {
		tabLayout.removeAllTabs();

		//Indicator config
		tabLayout.setSelectedTabIndicatorHeight((int) (4 * getResources().getDisplayMetrics().density));
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.tabindicator_color));
		tabLayout.setTabTextColors(R.color.daltalio_trans_grey, R.color.daltalio_black);

		TabLayout.Tab tab = tabLayout.newTab().setText(R.string.services_tab);
		tabLayout.addTab(tab);
		tab = tabLayout.newTab().setText(R.string.bio_tab);
		tabLayout.addTab(tab);
		tab = tabLayout.newTab().setText(R.string.reviews_tab);
		tabLayout.addTab(tab);
		tab = tabLayout.newTab().setText(R.string.more_tab);
		tabLayout.addTab(tab);

	}

}
