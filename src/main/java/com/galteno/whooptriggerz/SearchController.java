/*
 * Runs the search bar over the collection list as a small state machine with three states: none,
 * inputting and applied. startSearch hides tagged list children, shows the bar with the keyboard
 * and filters the collection adapter on every keystroke. Enter ends input through finishSearch,
 * which either keeps the filter as applied or clears it. toggleToolbar and onSearchButtonClick
 * pick the next step from the current state. Every view is found through the static activity, so
 * setActivity must run before any other method.
 */
package com.galteno.whooptriggerz;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galteno.scalejunkie.R;

class SearchController {
    enum SearchState {
        STATE_SEARCH_NONE,
        STATE_SEARCH_INPUTTING_SEARCH,
        STATE_SEARCH_APPLIED,
    }

    /**
     * Read by toggleToolbar and onSearchButtonClick; set only by startSearch, finishSearch and
     * clearSearch.
     */
    SearchState searchState = SearchState.STATE_SEARCH_NONE;
    /**
     * Kept so the next startSearch can remove it; without that, each search would stack another
     * listener on the same bar.
     */
    private TextWatcher watcher;
    private static SearchController instance = null;
    static MainActivity activity;

    // Singleton
    private SearchController() {
    }

    public static SearchController getInstance() {
        if(null == instance) {
            instance = new SearchController();
        }
        return instance;
    }

    static void setActivity(MainActivity activity) {
        SearchController.activity = activity;
    }

    void startSearch() {
        EditText searchBar = (EditText) activity.findViewById(R.id.searchBar);
        if(null == searchBar) {
            return;
        }

        LinearLayout listLayout = (LinearLayout) activity.findViewById(R.id.collectionListLayout);
        if(null != listLayout) {
            for(int count=0; count < listLayout.getChildCount(); count++) {
                View view = listLayout.getChildAt(count);
                // A child whose tag equals the hide_during_search string is hidden. Each child tag
                // must be a String or null, or this cast throws.
                String tag = (String) view.getTag();
                if(null == tag) {
                    continue;
                }
                String targetTag = activity.getResources().getString(R.string.hide_during_search);
                if(tag.equals(targetTag)) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // The watcher of an earlier search is taken off before the new one is added.
        searchBar.removeTextChangedListener(watcher);
        watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A newline in the text means Enter was typed. The search counts as applied only
                // when the text is longer than one character, so a lone newline (length 1) clears
                // the search while "ab" plus a newline (length 3) applies it.
                if(s.toString().contains("\n")) {
                    boolean applySearch = s.length() > 1;
                    // The text with the newline is never passed to the filter, so an applied
                    // search keeps the filter from the last keystroke before Enter.
                    finishSearch(applySearch);

                } else {
                    // While input is under way, each keystroke re-filters the adapter and marks
                    // the search button red.
                    if(null != activity.collectionAdapter) {
                        ImageButton searchButton = (ImageButton) activity.findViewById(R.id.btnShowToolbar);
                        if(null != searchButton) {
                            searchButton.setColorFilter(Color.RED);
                        }
                        activity.collectionAdapter.getFilter().filter(s);
                    }
                }
            }
        };
        // The text is cleared before the new watcher is added, so clearing does not trigger a
        // filter pass. The text of an applied search stays in the bar until this point.
        searchBar.getText().clear();
        searchBar.addTextChangedListener(watcher);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
        searchState = SearchState.STATE_SEARCH_INPUTTING_SEARCH;
    }

    void finishSearch(boolean isApplied) {
        EditText searchBar = (EditText) activity.findViewById(R.id.searchBar);
        if(null == searchBar) {
            return;
        }
        LinearLayout listLayout = (LinearLayout) activity.findViewById(R.id.collectionListLayout);
        if(null != listLayout) {
            for(int count=0; count < listLayout.getChildCount(); count++) {
                View view = listLayout.getChildAt(count);
                String tag = (String) view.getTag();
                if(null == tag) {
                    continue;
                }
                String targetTag = activity.getResources().getString(R.string.hide_during_search);
                if(tag.equals(targetTag)) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        // The toolbar is hidden whether or not the search is kept.
        LinearLayout toolbar = (LinearLayout) activity.findViewById(R.id.layoutCollectionToolbar);
        if(null != toolbar) {
            toolbar.setVisibility(View.GONE);
        }
        searchBar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // hideSoftInputFromWindow needs some view's token; the search bar's is used when nothing
        // has focus.
        if(view == null) {
            view = searchBar;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // An unapplied finish resets the filter, the button color and the state through
        // clearSearch. An applied one keeps the filter, marks the button red and moves to the
        // applied state.
        if(!isApplied) {
            clearSearch();
        } else {
            ImageButton searchButton = (ImageButton) activity.findViewById(R.id.btnShowToolbar);
            if(null != searchButton) {
                searchButton.setColorFilter(Color.RED);
            }
            searchState = SearchState.STATE_SEARCH_APPLIED;

        }
    }

    void clearSearch() {
        if(null != activity.collectionAdapter) {
            activity.collectionAdapter.getFilter().filter("");
        }
        ImageButton searchButton = (ImageButton) activity.findViewById(R.id.btnShowToolbar);
        if(null != searchButton) {
            searchButton.setColorFilter(Color.BLACK);
        }
        searchState = SearchState.STATE_SEARCH_NONE;
    }

    public void toggleToolbar(LinearLayout toolbar) {
        switch(searchState) {
            case STATE_SEARCH_NONE:
                // Toggle visibility of the search layout
                boolean wantVisible = toolbar.getVisibility() != View.VISIBLE;
                toolbar.setVisibility(wantVisible ? View.VISIBLE : View.GONE);
                break;
            case STATE_SEARCH_INPUTTING_SEARCH:
                // finishSearch already hides the toolbar, so only the applied case hides it here.
                finishSearch(false);
                break;
            case STATE_SEARCH_APPLIED:
                clearSearch();
                toolbar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The search button starts a search from none and clears an applied one, without opening the
     * toolbar.
     */
    public void onSearchButtonClick() {
        switch(searchState) {
            case STATE_SEARCH_NONE:
                startSearch();
                break;
            case STATE_SEARCH_APPLIED:
                clearSearch();
                break;
            case STATE_SEARCH_INPUTTING_SEARCH:
                // Taps while typing are ignored; Enter or the toolbar toggle ends input.
                break;
        }
    }
}
