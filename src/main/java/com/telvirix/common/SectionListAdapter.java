package com.telvirix.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter in the style of a sectioned table: every section is one header row followed by its
 * rows. Counts and views come from the delegate, which is set after construction and asked on
 * every call.
 */
public class SectionListAdapter extends BaseAdapter {

	public SectionListAdapterAdapterDelegate delegate;

	/**
	 * Supplies the sections, their rows and the views, and hears row taps.
	 */
	public interface SectionListAdapterAdapterDelegate {
		int sectionCount();
		int rowsInSection(int section);
		View viewForRowAtIndexPath(IndexPath path);
		View viewForHeaderInSection(int section);
		void itemSelectedAtIndexPath(IndexPath path);
	}

	/**
	 * A place in the list: the section and the row inside it (-1 for the section header).
	 */
	public static class IndexPath {
		public int section;
		public int row;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int s = 0; s < delegate.sectionCount(); s++)
			count += 1 + delegate.rowsInSection(s);
		return count;
	}

	@Override
	public Object getItem(int position) {
		return indexPathFor(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IndexPath path = indexPathFor(position);
		if (path.row < 0)
			return delegate.viewForHeaderInSection(path.section);
		View view = delegate.viewForRowAtIndexPath(path);
		// A row whose own view already handles taps keeps its listener
		if (!view.hasOnClickListeners())
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.itemSelectedAtIndexPath(path);
				}
			});
		return view;
	}

	/**
	 * Walks the sections to turn a flat list position into a section and row.
	 */
	private IndexPath indexPathFor(int position) {
		IndexPath path = new IndexPath();
		int rows;
		while (position > (rows = delegate.rowsInSection(path.section))) {
			position -= 1 + rows;
			path.section++;
		}
		path.row = position - 1;
		return path;
	}
}
