/*
 * Checks searching. A phrase typed on the main screen opens the search screen with four tabs of
 * matches, and a result opens a detail page filled from its content type's template, or a contact
 * card for contacts. Text is entered by setting the box and firing the search editor action, the
 * path a keyboard's search key takes. openResult skips the main screen by putting the list type
 * and phrase into GknDataManager before building the search screen, which then shows that list
 * type.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.regex.Pattern;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.Host;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

	/**
	 * Any #letters# token left in a page counts as a placeholder that was not filled in.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("#[A-Za-z]+#");

	/**
	 * Package-visible so that FacetFilterTest can compare search lists by title as well.
	 */
	static List<String> titles(ListView list) {
		return texts(list, R.id.search_title);
	}

	private static String status(SearchTabsActivity activity) {
		return ((TextView) Host.shownFragment(activity).getView().findViewById(R.id.search_textview)).getText().toString();
	}

	private static void search(EditText box, String phrase) {
		box.setText(phrase);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchingFromTheMainScreenListsEachTabsMatches() throws Exception {
		SimpleTabsActivity main = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		search((EditText) Host.shownFragment(main).getView().findViewById(R.id.search_edittext), "aardappelen");
		Intent intent = awaitStartedActivity(main);
		assertEquals(SearchTabsActivity.class.getName(), intent.getComponent().getClassName());

		SearchTabsActivity activity = Robolectric.buildActivity(SearchTabsActivity.class, intent).setup().get();
		ActionBar bar = activity.getSupportActionBar();
		String[] labels = { "Collectie", "Contacten", "Nieuws", "Websites" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) bar.getTabAt(i).getCustomView()).getText().toString());
		}
		assertEquals(List.of("Phytophthora in aardappelen: een aanpak voor de hele keten", "Akkerbouw en aardappelen in Nederland"), titles(Host.shownList(activity)));
		assertEquals("Items 1–2 van 2", status(activity));

		bar.setSelectedNavigationItem(3);
		assertEquals(List.of("Kennisportaal akkerbouw"), titles(Host.shownList(activity)));

		// Nieuws has no match for aardappelen, so its list is empty and the counter shows the
		// no-items text.
		bar.setSelectedNavigationItem(2);
		assertEquals(0, Host.listAdapter(Host.shownList(activity)).getCount());
		assertEquals("Geen items gevonden", status(activity));

		// a new phrase there runs again; an empty one lists the tab's whole filter
		search((EditText) Host.shownFragment(activity).getView().findViewById(R.id.search_edittext), "");
		// Three rows are listed out of four counted, so here too one counted news item is not
		// listed.
		assertEquals(List.of("Regenworm schuldig aan klimaatprobleem", "Hondenras de Hollandse Herder heeft toekomst in België", "Koelen met natuurlijke middelen"), titles(Host.shownList(activity)));
		assertEquals("Items 1–3 van 4", status(activity));
	}

	private SearchViewActivity openResult(GknListType listType, String phrase) throws Exception {
		// Presets what the search screen shows, instead of typing a phrase on the main screen.
		GknDataManager.getInstance().setSearchListType(listType);
		GknDataManager.getInstance().setSearchPhrase(phrase);
		SearchTabsActivity activity = Robolectric.buildActivity(SearchTabsActivity.class).setup().get();
		assertEquals(listType.name(), Host.shownFragment(activity).getTag());
		// Row 1 is the first result. The intent that click starts is used to build the detail
		// screen.
		Host.shownList(activity).performItemClick(null, 1, 0);
		return Robolectric.buildActivity(SearchViewActivity.class, awaitStartedActivity(activity)).setup().get();
	}

	@Test
	public void aSearchResultShowsItsContentTypesTemplateFilledIn() throws Exception {
		SearchViewActivity details = openResult(GknListType.SearchCollection, "phytophthora");
		WebView web = (WebView) details.findViewById(R.id.search_view_web);
		String page = awaitPage(web, "Phytophthora in aardappelen");
		assertTrue(page.contains("Piet de Vries, Anna Bakker"));
		// The page is matched as raw HTML: the accented letter arrives as a numeric character
		// reference, and the search word is wrapped in em.
		assertTrue(page.contains("E&#233;n rapport over de bestrijding van <em>phytophthora</em>"));
		assertTrue(page.contains("Plant, Plantgezondheid"));
		assertTrue(page.contains("Met praktijkproeven"));
		// Passing the page as the message prints the whole page if a placeholder is left.
		assertFalse(page, PLACEHOLDER.matcher(page).find());

		// the only result is the last one: a fling to the left stays on it
		fling(web, -400);
		awaitPage(web, "Phytophthora in aardappelen");

		String news = awaitPage((WebView) openResult(GknListType.SearchNews, "regenworm").findViewById(R.id.search_view_web), "Regenworm");
		assertTrue(news.contains("Groen Kennisnet nieuws"));
		assertFalse(news, PLACEHOLDER.matcher(news).find());
		String website = awaitPage((WebView) openResult(GknListType.SearchWebsites, "kennisportaal").findViewById(R.id.search_view_web), "Kennisportaal");
		assertTrue(website.contains("https://www.kennisakker.example"));
		assertFalse(website, PLACEHOLDER.matcher(website).find());
	}

	@Test
	public void aContactShowsItsContactCard() throws Exception {
		WebView web = (WebView) openResult(GknListType.SearchContacts, "Bakker").findViewById(R.id.search_view_web);
		// A contact is shown by loading a URL rather than page content, so the test waits for that
		// URL instead of for text.
		Host.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("https://contacts.example/Card/contact-1?mobile=true", shadowOf(web).getLastLoadedUrl());
	}
}
