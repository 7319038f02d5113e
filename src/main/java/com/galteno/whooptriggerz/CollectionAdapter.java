/*
 * Shows collections as rows in a RecyclerView, keeping allItems with every collection and
 * displayedItems with the rows now shown. The Filter narrows displayedItems by name prefix. Drags
 * reorder displayedItems and store the resulting id order in PreferenceStore under "Order
 * collections". applyOrder reads that order back at construction and in replaceItems. Dragging and
 * swiping are enabled only while no filter has shrunk the list, and a swipe on a playable row can
 * start a redownload that redraws the row when done.
 */
package com.galteno.whooptriggerz;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galteno.scalejunkie.R;
import com.galteno.whooptriggerz.touch.ItemSwipeListener;
import com.galteno.whooptriggerz.touch.ItemTouchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CollectionAdapter displays a set of collections in a RecyclerView, with filtering and drag reordering.
 */
class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> implements ItemSwipeListener, Filterable, ItemTouchAdapter {

	MainActivity activity;
	private int layoutResId;
    /**
     * allItems is the filter's source, while adapter positions index displayedItems. applyOrder
     * rebuilds both lists.
     */
    private ArrayList<Collection> allItems = new ArrayList<>();
    private ArrayList<Collection> displayedItems = new ArrayList<>();

    public CollectionAdapter(MainActivity activity, int layoutResId, ArrayList<Collection> items) {
        this.layoutResId = layoutResId;

        displayedItems.addAll(items);
		allItems.addAll(items);

        // A saved order, if present, rearranges both lists before the first bind.
        if (PreferenceStore.hasKey("Order collections")) {
            applyOrder();
		}
		this.activity = activity;
    }

	private boolean isUnfiltered() {
		return !isFiltered();
	}

	/**
	 * A row is playable when its position is in range, the network is reachable and every file of
	 * its collection is on disk.
	 */
	private boolean canPlayAt(int position) {
		if (position >= displayedItems.size()) return false;
		boolean connected = DownloadManager.isNetworkAvailable(activity);
		Collection modelCollection = displayedItems.get(position);
		return connected && modelCollection.isFilesDownloaded();
	}

    private ArrayList<Integer> loadOrder() {
        return PreferenceStore.getIntList("Order collections");
    }

    private void refreshItem(final int position) {
		notifyItemChanged(position);
    }

    private void openCollection(Collection collection, View view) {
		if (activity != null) activity.openCollection(collection, null);
    }

	private void redownloadItem(final Collection modelCollection, final int position, DialogInterface dialog, int which) {
		DownloadManager.downloadCollection(activity, modelCollection, true, () -> refreshItem(position));
	}

	private void cancelRedownload(final int position, DialogInterface dialog, int which) {
		notifyItemChanged(position);
	}

	private void saveOrder() {
		// While filtered, saving would drop the ids of hidden collections, so nothing is stored.
		if (!isUnfiltered()) {
			return;
		}
		ArrayList<Integer> order = new ArrayList<>();
		for (Collection collection : displayedItems) {
			int id = collection.getId();
			order.add(id);
		}

		PreferenceStore.putIntList("Order collections", order);
	}

	@Override
	public boolean isDragEnabled(int position) {
		return isUnfiltered();
	}

    @Override
    public boolean isPinned(int position) {
        return false;
	}

	@Override
	public boolean isItemPlayable(int position) {
		return canPlayAt(position);
	}

	@Override
	public void promptRedownload(int position, int flags) {
		// The dialog appears only when bit 0x10 is set in flags and the row is playable.
		boolean swipeStart = ((flags & 0x10) > 0);
		final Collection modelCollection = displayedItems.get(position);
		String name = modelCollection.getName();
		boolean hasFiles = canPlayAt(position);
		if (swipeStart && hasFiles) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Redownload collection?");
			builder.setMessage("Redownload \"" + name + "\"?");
			builder.setIcon(R.drawable.icon);
			// Yes calls downloadCollection with true and refreshes the row in its callback, while
			// No just redraws the row.
			builder.setPositiveButton("Yes", (dialog, which) -> redownloadItem(modelCollection, position, dialog, which));
			builder.setNegativeButton("No", (dialog, which) -> cancelRedownload(position, dialog, which));

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
    public boolean isSwipeEnabled(int position) {
		return isUnfiltered();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Moves the item by swapping it with each neighbour in turn, so moving from 0 to 2 turns
        // [A, B, C] into [B, A, C] and then [B, C, A]. Each move is saved at once.
        if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(displayedItems, i, i + 1);
            }
        } else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(displayedItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        saveOrder();
        return true;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            ArrayList<Collection> filteredCollections = new ArrayList<>();
            // Null or empty text restores every item. Otherwise the trimmed query is matched,
            // ignoring case, against the start of each name, so "dr" keeps "Drums" but not "Hard
            // Drive". Android runs this step on a worker thread and publishResults on the UI
            // thread.
            if ((chars == null) || (chars.length() == 0)) {
				filteredCollections.addAll(allItems);
            } else {
				String s = chars.toString().toLowerCase().trim();
				for (Collection collection : allItems) {
					String name = collection.getName().toLowerCase();
					if (name.startsWith(s)) filteredCollections.add(collection);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredCollections;
            return results;
        }

        @Override
        protected void publishResults(CharSequence criteria, FilterResults results) {
            List<Collection> filteredCollections = (List<Collection>) results.values;

			// displayedItems is refilled in place, so adapter positions now index the filtered
			// list.
			displayedItems.clear();
			displayedItems.addAll(filteredCollections);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

	@Override
	public int getItemCount() {
		return displayedItems == null ? 0 : displayedItems.size();
	}

    boolean isFiltered() {

        // Filtered means the two sizes differ, so a query that matches every collection counts as
        // unfiltered and keeps drag and swipe enabled.
        return displayedItems.size() != allItems.size();

    }

    @Override
    public void onBindViewHolder(final CollectionViewHolder holder, final int position) {

        final ImageView imageCollection = holder.imgCollection;
        final ImageView imageNew        = holder.imgNew;
        final ImageView imageAction     = holder.imgAction;

        final Collection collection = displayedItems.get(position);

        // Shows the play button when all files are on disk, and the download button otherwise.
        int imgActionResId = collection.isFilesDownloaded() ?
                R.drawable.collection_play_btn :
                R.drawable.collection_download_btn;
        imageAction.setImageResource(imgActionResId);

        // Load image async
        Glide.with(activity)
            .load(collection.thumb)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    imageCollection.setVisibility(View.VISIBLE);
                    imageAction.setVisibility(View.VISIBLE);
                    imageNew.setVisibility(collection.isNew() ? View.VISIBLE : View.INVISIBLE);
                    return false;
                }
            })
            .into(imageCollection);

        // Setting a new listener replaces one left on this recycled holder by an earlier bind, so
        // a tap on the thumbnail does nothing unless the flavor branch below replaces it.
        imageCollection.setOnClickListener((view) -> { });

        imageAction.setOnClickListener((view) -> {
			openCollection(collection, view);
        });

        if (AppConfig.isAphelpFlavor()) {
            // In this flavor a double tap on the thumbnail opens the favorite dialog, and a single
            // tap still does nothing.
            imageCollection.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                }

                @Override
                public void onDoubleClick(View v) {
                    if (activity != null) {
						activity.showFavoriteDialog(collection);
                    }
                }
            });
        }
    }

    @Override
	public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View rowView = inflater.inflate(layoutResId, parent, false);

		// Rows span the parent's measured width with a height of width / 2.67, so 1080 px wide
		// gives 404 px tall after truncation.
		final double width = parent.getMeasuredWidth();

		ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
		layoutParams.width = (int) width;
		layoutParams.height = (int) (width / 2.67);
		rowView.setLayoutParams(layoutParams);

		return new CollectionViewHolder(rowView);
	}

	/**
	 * Saved ids come first, in saved order, and saved ids with no collection are skipped.
	 * Collections whose ids were never saved go in front, keeping their previous relative order;
	 * for example, saved [3, 1] on [1, 2, 3] gives [2, 3, 1]. Each list is reordered separately,
	 * and the break right after remove leaves the loop before its iterator runs again.
	 */
	void applyOrder() {

		ArrayList<Integer> order = loadOrder();

		ArrayList<Collection> tempDisplayedItems = new ArrayList<>();
		tempDisplayedItems.addAll(displayedItems);

		ArrayList<Collection> tempAllItems = new ArrayList<>();
		tempAllItems.addAll(allItems);

		displayedItems = new ArrayList<>();
		allItems = new ArrayList<>();

		for (Integer id : order) {
			for (Collection collection : tempDisplayedItems) {
				int collectionID = collection.getId();
				if (collectionID == id) {
					displayedItems.add(collection);
					tempDisplayedItems.remove(collection);
					break;
                }
            }

			for (Collection collection : tempAllItems) {
				int collectionID = collection.getId();
				if (collectionID == id) {
					allItems.add(collection);
					tempAllItems.remove(collection);
					break;
                }
            }
        }

		displayedItems.addAll(0, tempDisplayedItems);
		allItems.addAll(0, tempAllItems);
    }

	/**
	 * Only displayedItems takes the new collections. applyOrder then reorders both lists from
	 * their current contents, and the whole list redraws.
	 */
	void replaceItems(ArrayList<Collection> collections) {
		displayedItems.clear();
		displayedItems.addAll(collections);
		applyOrder();
		notifyDataSetChanged();
	}

    /**
     * Caches the thumbnail, new badge and action button views of one row so binding skips repeated
     * lookups.
     */
    static class CollectionViewHolder extends RecyclerView.ViewHolder {

		public ImageView imgCollection;
        public ImageView imgNew;
        public ImageView imgAction;

        public CollectionViewHolder(View v) {
			super(v);
			imgCollection = v.findViewById(R.id.imgCollection);
            imgNew = v.findViewById(R.id.imgNew);
            imgAction = v.findViewById(R.id.imgAction);
        }
    }
}
