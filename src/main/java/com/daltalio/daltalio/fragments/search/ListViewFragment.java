/*
 * Shows the providers loaded through FilterHelper as a list, with pull-to-refresh, a progress bar
 * and an empty-state placeholder. onCreateView binds the views and calls init, which registers the
 * refresh listener and starts the first load. loadProviders first sets up the loading state and
 * then asks FilterHelper for data. Both the success and the error callback end in setAdapter,
 * which builds a new adapter, wires up the click-through to ProviderFragment and settles the final
 * visibility of every view.
 */
package com.daltalio.daltalio.fragments.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.adapter.ListViewProviderAdapter;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.fragments.providers.ProviderFragment;
import com.daltalio.daltalio.utils.FilterHelper;

import java.util.List;

public class ListViewFragment
extends Fragment {

	/**
	 * These fields are filled by ButterKnife.bind in onCreateView, so nothing may touch them
	 * before that call.
	 */
	@Bind(R.id.fragment_list_view_swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
	@Bind(R.id.fragment_list_view_listview) ListView listView;
	@Bind(R.id.fragment_list_view_placeholder) TextView placeholder;
	@Bind(R.id.fragment_list_view_progressbar) ProgressBar progressBar;

	/**
	 * A new adapter replaces this one on every load, whether the load succeeded or failed.
	 */
	private ListViewProviderAdapter mAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_view, container, false);
		ButterKnife.bind(this, root);

		init();

		return root;
	}

	private void init() {
		// A pull-to-refresh runs the same load as the first display. The isRefreshing check in
		// loadProviders tells the two apart.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadProviders();
			}
		});

		loadProviders();
	}

	/**
	 * A null list stands for a failed load. It still produces an adapter, and the placeholder is
	 * shown.
	 */
	private void setAdapter(@Nullable List<Provider> providers) {
		try {
			mAdapter = new ListViewProviderAdapter(getContext(), providers);

			mAdapter.setOnProviderClickListener(new ListViewProviderAdapter.OnProviderClickListener() {
				@Override
				public void onProviderClick(@NonNull Provider provider) {
					try {
						// Marking the filter as used comes before navigation. The tapped provider
						// is passed to ProviderFragment serialized under "provider_bundle".
						FilterHelper.getInstance(getContext()).setFilterUsed(true);
						Bundle b = new Bundle();
						b.putSerializable("provider_bundle", provider);
						SearchTabFragment.getInstance().nextScreen(
								Fragment.instantiate(getContext(), ProviderFragment.class.getName(), b)
						);
					}
					catch (Exception ignore) {

					}
				}
			});

			listView.setAdapter(mAdapter);

			listView.setVisibility(View.VISIBLE);
			// The placeholder hides only for a non-empty list. For example, null or size 0 leaves
			// it VISIBLE, while size 3 makes it GONE.
			placeholder.setVisibility(providers != null && providers.size() > 0 ? View.GONE : View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// Stopping the refresh spinner here matters because both the success and the error
			// path pass through this method.
			swipeRefreshLayout.setRefreshing(false);
		}
		catch (Exception ignore) {

		}
	}

	private void loadProviders() {
		try {
			// During a pull-to-refresh the old list stays visible and the spinner indicates the
			// load, so the progress bar is GONE. On the first load isRefreshing is false, so the
			// list is INVISIBLE and the progress bar is VISIBLE.
			listView.setVisibility(swipeRefreshLayout.isRefreshing() ? View.VISIBLE : View.INVISIBLE);
			placeholder.setVisibility(View.GONE);
			progressBar.setVisibility(!swipeRefreshLayout.isRefreshing() ? View.VISIBLE : View.GONE);

			// The result comes back through a callback. Both outcomes go to setAdapter, and an
			// error is treated as an empty result.
			FilterHelper.getInstance(getContext()).loadProviders(new FilterHelper.ProviderListener() {
				@Override
				public void onProvidersLoaded(@NonNull List<Provider> providerList) {
					setAdapter(providerList);
				}

				@Override
				public void onError() {
					setAdapter(null);
				}
			});
		}
		catch (Exception e) {
			// If the load call itself throws, the fragment shows the same empty state as onError.
			setAdapter(null);
		}
	}
}
