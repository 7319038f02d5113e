/*
 * Backs a list view with a list of category names. Each name is bound to one row's title, and a
 * tap on that title goes to a click listener as the row position. Rows are recycled: a view holder
 * stored in the row's tag caches the title view, so inflation and lookup happen only for new rows.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteno.scalejunkie.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    public class ViewHolder {
        private TextView title;
    }

    private List<String> categories;
    private LayoutInflater inflater;
    private Activity activity;
    private CategoryClickListener listener = null;

    CategoryAdapter(Activity activity, List<String> categories, CategoryClickListener listener) {
        this.activity = activity;
        // The caller's list is held, not copied, so later changes to it appear once the adapter is
        // refreshed.
        this.categories = categories;
        this.inflater = activity.getLayoutInflater();
        this.listener = listener;
    }

    @Override
    public String getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.container_list_item_category, null);
            holder.title = (TextView) convertView.findViewById(zendesk.chat.R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(getItem(position));
        // A fresh listener is set on every bind because a recycled row may now show another
        // position. The captured position is the one just bound.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCategoryClick(position);
            }
        });
        return convertView;
    }

    public interface CategoryClickListener {
        public void onCategoryClick(int position);
    }
}
