/*
 * Generated ButterKnife binder that connects the views of the map/list header layout to
 * SearchFragmentMapListView's fields and click handlers. bind looks up seven views by id in the
 * source, stores them in the target's package-visible fields, and attaches click listeners to
 * three of them that call the target's handler methods. unbind nulls the same seven fields. The
 * layout must be inflated before bind runs, because findRequiredView throws when an id is absent.
 */
package com.daltalio.daltalio.fragments.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class SearchFragmentMapListView$$ViewBinder<T extends SearchFragmentMapListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field and method in the error raised when this id is
    // missing from the inflated layout, so layout ids and fields must be renamed together.
    view = finder.findRequiredView(source, R.id.actionbar_map_list_map_view, "field 'buttonMapView' and method 'onMapViewButtonClick'");
    target.buttonMapView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not call the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapViewButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_map_list_map_view_txt, "field 'buttonMapViewTxt'");
    // castView converts the found view to the TextView field type and fails with the same
    // description if the layout holds another view type.
    target.buttonMapViewTxt = finder.castView(view, R.id.actionbar_map_list_map_view_txt, "field 'buttonMapViewTxt'");
    view = finder.findRequiredView(source, R.id.actionbar_map_list_map_view_bottom, "field 'buttonMapViewBottom'");
    target.buttonMapViewBottom = view;
    view = finder.findRequiredView(source, R.id.actionbar_map_list_list_view, "field 'buttonListView' and method 'onListViewButtonClick'");
    target.buttonListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListViewButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_map_list_list_view_txt, "field 'buttonListViewTxt'");
    target.buttonListViewTxt = finder.castView(view, R.id.actionbar_map_list_list_view_txt, "field 'buttonListViewTxt'");
    view = finder.findRequiredView(source, R.id.actionbar_map_list_list_view_bottom, "field 'buttonListViewBottom'");
    target.buttonListViewBottom = view;
    view = finder.findRequiredView(source, R.id.actionbar_map_list_filter_options, "field 'filterOptionsButton' and method 'onFilterOptionsClick'");
    target.filterOptionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterOptionsClick();
      }
    });
  }

  /**
   * Only the seven field references are cleared; the click listeners set in bind are not removed
   * here.
   */
  @Override public void unbind(T target) {
    target.buttonMapView = null;
    target.buttonMapViewTxt = null;
    target.buttonMapViewBottom = null;
    target.buttonListView = null;
    target.buttonListViewTxt = null;
    target.buttonListViewBottom = null;
    target.filterOptionsButton = null;
  }
}
