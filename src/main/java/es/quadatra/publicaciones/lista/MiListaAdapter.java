/*
 * Holds the list of MiItemLista entries behind a ListView and builds or reuses a MiItemListaView
 * for each row. Each delete icon gets a listener that removes its entry by position. Every
 * notifyDataSetChanged call, including the one after a delete, rewrites the whole list into the
 * "QUADATRA" SharedPreferences file, which MiListaView reads at startup.
 */
package es.quadatra.publicaciones.lista;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MiListaAdapter extends BaseAdapter
{
	private List<MiItemLista> mItems = new ArrayList<MiItemLista>();

	private Context mContext;

	public MiListaAdapter(Context context) {
		mContext = context;
	}

	public void addItem(final MiItemLista it)
	{
		mItems.add(it);
	}

	/**
	 * Replaces the backing list by reference and does not notify or persist it.
	 */
	public void setListItems(List<MiItemLista> list) {
		mItems = list;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	public boolean areAllItemsSelectable()
	{
		return false;
	}

	public boolean isSelectable(int arg0)
	{
		return false;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Rows never react as list items; the icons inside each row still take their own clicks.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MiItemListaView miEntreView;
		// A recycled row keeps its child views, so only its text and URL are rebound.
		if (convertView == null) {
			miEntreView = new MiItemListaView(mContext, mItems.get(position));
		}
		else {
			miEntreView = (MiItemListaView) convertView;

			miEntreView.setText(mItems.get(position).getText());
			miEntreView.setUrl(mItems.get(position).getUrl());
		}
		
		// Rows alternate shading by position: 0 is light grey, 1 white, 2 grey again.
		if (position%2==0) miEntreView.setBackgroundColor(Color.parseColor("#e5e5e5"));
		else miEntreView.setBackgroundColor(Color.WHITE);

		ImageView image = (ImageView) miEntreView.findViewWithTag(MiItemListaView.TAG_ELIMINAR_ITEM);
		// A new listener is made on every bind so it holds the position this row shows now.
		DropClickListener dropClickListener = new DropClickListener();
		dropClickListener.location = position;
		image.setOnClickListener(dropClickListener);

		return miEntreView;
	}

	class DropClickListener implements View.OnClickListener {

		int location;
		@Override
        public void onClick(View v) {
			// The stored position is the adapter index, so it removes that entry from mItems and
			// then persists the shorter list.
			mItems.remove(location);
			notifyDataSetChanged();			
        }
	}

	@Override
	public void notifyDataSetChanged()
	{
	    super.notifyDataSetChanged();
	    // clear() drops every key in the file, then the list is written back as indexed pairs; two
	    // items give articulo0, url0, articulo1, url1 and total_lista=2. commit() writes
	    // synchronously.
	    SharedPreferences preferences = mContext.getSharedPreferences("QUADATRA", Context.MODE_PRIVATE);
	    SharedPreferences.Editor pref = preferences.edit();
	    pref.clear();
		for (int i=0;i<mItems.size();i++)
		{
			pref.putString("articulo"+i, mItems.get(i).getText());
			pref.putString("url"+i, mItems.get(i).getUrl());
		}
	    pref.putInt("total_lista", mItems.size());
	    pref.commit();
	}
}
