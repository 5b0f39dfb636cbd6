/*
 * Abstract host for one tab's screen stack: on view creation it inflates a layout holding a single
 * frame, binds it, stores the context and calls the subclass's init, which picks the first screen.
 * Screens are child fragments swapped into that frame: setScreen replaces without history,
 * nextScreen replaces with a slide animation and pushes a back-stack entry named "next",
 * lastScreen pops one entry and clearTop pops the named entries. isRoot reports whether any
 * entries remain. The navigation calls catch and log exceptions instead of letting them propagate.
 */
package com.daltalio.daltalio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public abstract class TabFragment extends Fragment {

    public static final int FRAGMENT_HOST_ID = R.id.fragment_host;

    @Bind(R.id.fragment_host)
    FrameLayout fragmentHost;

    /**
     * Null until onCreateView runs; subclasses read it in init and hideKeyboard uses it to reach
     * the input method service.
     */
    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab, container, false);

        // Binding and the context must be ready before init, because init calls setScreen, which
        // reads the bound frame through hideKeyboard.
        ButterKnife.bind(this, root);
        mContext = getContext();

        // Runs on every view creation, so a recreated view installs the subclass's first screen
        // again.
        init();

        return root;
    }

    public abstract void init();

    public FrameLayout getFragmentHost() {
        return fragmentHost;
    }

    /**
     * Replacement with no back-stack entry: the previous screen cannot be returned to with
     * lastScreen.
     */
    public void setScreen(Fragment source) {
        try {
            hideKeyboard();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, source)
                    .commit();
        } catch (Exception e) {
            Log.e("TAB_FRAGMENT", String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * The four animations cover enter and exit for the push and, in reverse direction, for the
     * later pop; the "next" name is what clearTop searches for.
     */
    public void nextScreen(Fragment source) {
        try {
            hideKeyboard();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.slide_out_right)
                    .replace(R.id.fragment_host, source, "next")
                    .addToBackStack("next")
                    .commit();
        } catch (Exception e) {
            Log.e("TAB_FRAGMENT", String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Pops one entry asynchronously; with an empty back stack nothing changes.
     */
    public void lastScreen() {
        try {
            hideKeyboard();
            getChildFragmentManager().popBackStack();
        } catch (Exception e) {
            Log.e("TAB_FRAGMENT", String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Walks the back stack from the bottom; popBackStackImmediate with the inclusive flag removes
     * the matched entry and every entry above it, and the loop condition reads the count afresh
     * each pass.
     */
    public void clearTop() {
        try {
            FragmentManager manager = getChildFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++)
            {
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
                if(entry.getName() != null && entry.getName().equals("next")) {
                    Log.e("POPPED", ""+manager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE));
                }
            }
        } catch (Exception e) {
            Log.e("CLEAR_TOP", String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * True when no back-stack entries remain, and also when the child manager cannot be queried.
     */
    public boolean isRoot() {
        try {
            return getChildFragmentManager().getBackStackEntryCount() == 0;
        }
        catch (Exception e) {
            return true;
        }
    }

    /**
     * Hides the software keyboard.
     */
    private void hideKeyboard() {
        // Uses the frame's window token; a null context or unbound frame raises an exception that
        // is ignored, leaving the keyboard as it was.
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getFragmentHost().getWindowToken(), 0);
        } catch (Exception e) {}
    }

}
