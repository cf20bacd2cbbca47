/*
 * A serializable holder for one result's id, title, date, thumbnail URL and theme list, plus two
 * static helpers that join a list into display text. Fields start as empty strings and an empty
 * list, so a freshly created item returns no null until a setter stores one. tagsFromArray turns
 * each entry into a #tag and hands the tags to listFromArray, which does the joining and the
 * limit.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Header info of one item, as a result list shows it.
 */
@SuppressWarnings("serial")
public class GknItem implements Serializable {

	public static GknItem create() {
		return new GknItem();
	}

	private String id = "";
	private String title = "";
	private String date = "";
	private String thumbnailImageUrl = "";
	private List<String> themes = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public List<String> getThemes() {
		return themes;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getThemes.
	 */
	public void setThemes(List<String> themes) {
		this.themes = themes;
	}

	/**
	 * Joins at most max entries (-1: all) with the separator; "" for a null list.
	 */
	protected static String listFromArray(List<String> list, int max, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			// Stops at the list's end or after max entries. For [a, b, c] with max 2 and ", " the
			// result is "a, b". Max 0 gives "", and any negative max takes all entries.
			for (int i = 0; i < list.size() && (max < 0 || i < max); i++) {
				if (i > 0)
					sb.append(separator);
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * As listFromArray, with each entry as a #tag without spaces.
	 */
	protected static String tagsFromArray(List<String> list, int max, String separator) {
		List<String> tags = new ArrayList<String>();
		if (list != null) {
			for (String entry : list) {
				// Only spaces are removed, so "Plant kas" becomes "#Plantkas". Every entry is
				// converted before the limit is applied.
				tags.add("#" + entry.replace(" ", ""));
			}
		}
		return listFromArray(tags, max, separator);
	}
}
