/*
 * Lists providers that match what the user types into a search field. Each text change trims the
 * text and either clears the list, when the text is empty, or starts a provider query whose answer
 * replaces the adapter. A counter lets only the latest query's answer touch the views. Tapping a
 * provider opens ProviderFragment with it as the argument, through ProvidersTabFragment.
 */
package com.daltalio.daltalio.fragments.providers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.adapter.ListViewProviderAdapter;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.fragments.ProvidersTabFragment;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.manestreemapi.DaltalioApi;

import java.util.List;

public class ProvidersFragment extends Fragment implements ListViewProviderAdapter.OnProviderClickListener {
	@Bind(R.id.providers_search_et)
	EditText searchEt;
	@Bind(R.id.providers_list_view)
	ListView listView;
	@Bind(R.id.providers_placeholder)
	TextView placeholder;
	@Bind(R.id.providers_progressbar)
	ProgressBar progressBar;

	private ListViewProviderAdapter mAdapter;
	/** Counts the edits; an answer to an earlier edit's query is dropped, as the field has changed since. */
	private int mSearchCount;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ButterKnife.bind must run before initSearch, because the watcher is added to searchEt,
		// which stays null until bound.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.providers_fragment, container, false);
		ButterKnife.bind(this, view);
		initSearch();
		return view;
	}

	@Override
	public void onProviderClick(@NonNull Provider provider) {
		try {
			FilterHelper.getInstance(getContext()).setFilterUsed(false);

			Bundle args = new Bundle();
			args.putSerializable("provider_bundle", provider);
			Fragment providerFrag = Fragment.instantiate(getContext(), ProviderFragment.class.getName(), args);
			ProvidersTabFragment.getInstance().nextScreen(providerFrag);

		} catch (Exception e) { /**/ }
	}

	// ************** (Reload the list when the search text changes) ************ //
	private void initSearch() {
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String searchValue = searchEt.getText().toString().trim();
					// Whitespace-only text counts as empty, so it clears the list instead of
					// querying.
					initAdapter(searchValue.length() > 0 ? searchValue : null);

				} catch (Exception e) { /**/ }
			}
		});
	}

	private void initAdapter(@Nullable String searchValue) {
		// Every call, including a clearing one, takes a new number. E.g. typing "a" then "ab"
		// gives queries 1 and 2; if the answer to 1 arrives last, 1 != 2 and it is dropped.
		// Clearing the field likewise makes any pending answer stale.
		final int search = ++mSearchCount;
		if (searchValue == null) {
			mAdapter = null;
			listView.setAdapter(null);
			placeholder.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			placeholder.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			// URL printing is switched on for this query and switched off when providers arrive.
			// That happens before the staleness check, so a stale answer also turns it off.
			DaltalioApi.getInstance(getContext()).setPrintGetUrl(true);
			FilterHelper.getInstance(getContext()).queryProviders(searchValue, 50, new FilterHelper.ProviderListener() {
				@Override
				public void onProvidersLoaded(@NonNull List<Provider> providers) {
					try {
						DaltalioApi.getInstance(getContext()).setPrintGetUrl(false);
						if (search != mSearchCount) return;
						mAdapter = new ListViewProviderAdapter(getContext(), providers);
						mAdapter.setOnProviderClickListener(ProvidersFragment.this);
						listView.setAdapter(mAdapter);
						// An empty result shows an empty list with the placeholder visible.
						placeholder.setVisibility(providers.size() > 0 ? View.GONE : View.VISIBLE);
						progressBar.setVisibility(View.GONE);

					} catch (Exception e) { /**/ }
				}

				@Override
				public void onError() {
					// A stale error is ignored. A current one shows the placeholder and leaves the
					// previous adapter in place.
					if (search != mSearchCount) return;
					try {
						placeholder.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					} catch (Exception e) { /**/ }
				}
			});
		}
	}
}
