package nl.selnovex.alterra.groenkennisnet.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.R;

public class StringUtils {

	/**
	 * Makes text safe for the UTF-8 HTML templates whatever their encoding is taken to be: each
	 * character outside ASCII becomes a numeric entity. Markup in the text is kept, as the
	 * service's descriptions carry HTML.
	 */
	public static String htmlEncode(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			if (codePoint > 127) {
				sb.append("&#").append(codePoint).append(';');
			} else {
				sb.append((char) codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	public static String prettyList(List<String> list) {
		return list == null ? "" : TextUtils.join(", ", list);
	}

	/**
	 * The status line of a result list: which items of the total are shown, offset being the
	 * first one's number.
	 */
	public static String getItemsFound(Resources res, int offset, int count, int total) {
		return count == 0 ? res.getString(R.string.no_items_found)
				: res.getString(R.string.items_found, offset, offset + count - 1, total);
	}
}
