/*
 * Binds each GknItem to a row showing an HTML-rendered title, a subtitle built from the item's
 * formatted date and theme list, and a thumbnail that AQuery loads in the background. Rows are
 * recycled through a ViewHolder kept in the row's tag, so child views are looked up only when a
 * row is first inflated. One loading bitmap, decoded in the constructor, is shown in every row
 * while its thumbnail downloads.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.utils.DateUtils;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;

public class SimpleListAdapter extends ArrayAdapter<GknItem> {
	private final Activity context;
	private final List<GknItem> list;

	/**
	 * Decoded once when the adapter is built and shared by all rows as the placeholder, so getView
	 * never decodes it again.
	 */
	private Bitmap presetImg;

	public SimpleListAdapter(Activity context, List<GknItem> list) {
		super(context, R.layout.listitem_simple, list);
		this.context = context;
		this.list = list;

		presetImg = BitmapFactory.decodeResource( context.getResources(), R.drawable.thumbnail_loading );
	}

	private static class ViewHolder {
		public TextView title;
		public TextView subtitle;
		public ImageView thumbnail;
		public int position;
	}

	@Override
	public View getView( int position, View view, ViewGroup parent ) {
		View rowView = view;
		final ViewHolder viewHolder;

		// A null view means there is no recycled row to reuse, so a new one is inflated and its
		// ViewHolder is stored as the tag; a recycled row already carries the holder this adapter
		// gave it.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate( R.layout.listitem_simple, null );

			viewHolder = new ViewHolder();

			viewHolder.position = position;
			viewHolder.title = (TextView) rowView.findViewById( R.id.listitem_simple_title );
			viewHolder.subtitle = (TextView) rowView.findViewById( R.id.listitem_simple_subtitle );
			viewHolder.thumbnail = (ImageView) rowView.findViewById( R.id.listitem_simple_image );

			rowView.setTag( viewHolder );
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}

		GknItem item = list.get( position );

		String date = DateUtils.prettyDate(item.getDate());
		String themes = StringUtils.prettyList(item.getThemes());

		String extra = "";

		// Subtitle rule: date D and themes T give "D | T", a date alone gives D, and otherwise the
		// themes string is used as it is, even when empty.
		if (date.length() > 0 && themes.length() > 0) {
			extra = date + " | " + themes;
		} else if (date.length() > 0) {
			extra = date;
		} else {
			extra = themes;
		}

		viewHolder.title.setText( Html.fromHtml( item.getTitle() ) );
		viewHolder.subtitle.setText( extra );

		// Loads the image with the memory cache on and the file cache off, scaled to width 160.
		// The missing-thumbnail drawable is used if loading fails, and the preset bitmap shows
		// with a fade-in meanwhile.
		AQuery aq = new AQuery( rowView );
		aq.id( viewHolder.thumbnail )
				.image( item.getThumbnailImageUrl(), true, false, 160, R.drawable.thumbnail_missing, presetImg,
				        AQuery.FADE_IN );

		return rowView;
	}
}
