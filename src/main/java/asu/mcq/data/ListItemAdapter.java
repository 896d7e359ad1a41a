/*
 * Supplies one list row per Book, filling the listitem layout with the book's author, title and
 * icon. Rows that are recycled reuse the child views cached in a holder, so they are not looked up
 * again.
 */
package asu.mcq.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import asu.mcq.R;
import asu.mcq.model.Book;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<Book> {
	/**
	 * Caches the three child views of a freshly inflated row so that recycled rows can skip
	 * findViewById.
	 */
	private class ItemViewHolder {
		TextView author;
		TextView book;

		ImageView icon;
	}

	Context context;

	public ListItemAdapter(Context context, int resourceId, List<Book> items) {
		super(context, resourceId, items);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder = null;
		Book bk = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem, null);
			holder = new ItemViewHolder();
			holder.author = convertView.findViewById(R.id.author);
			holder.book = convertView.findViewById(R.id.book);
			holder.icon = convertView.findViewById(R.id.icon);

			// The holder is stored as the row's tag so that the else branch can get the same
			// holder back when this row is recycled.
			convertView.setTag(holder);

		} else
			holder = (ItemViewHolder) convertView.getTag();

		holder.author.setText(bk.getAuthor());
		holder.book.setText(bk.getTitle());
		holder.icon.setImageResource(bk.getIconId());

		return convertView;
	}
}
