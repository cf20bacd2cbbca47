/*
 * Checks the search URLs that GknGkzQueryBuilder builds against the current query base. The
 * helpers decode the CQL query and cut off the facet fields for comparison. The cases are the
 * details query, a list query with a phrase or the match-all, the clause built from selected facet
 * values with the facet field list, and the facet fields asked for before any facets are known.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GknGkzQueryBuilderTest extends AppTest {

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	/**
	 * Takes the text after &query= up to the next & and URL-decodes it, with + becoming a space.
	 * "bodem+AND+water" gives "bodem AND water".
	 */
	private static String cql(String url) {
		String query = url.substring(url.indexOf("&query=") + 7);
		return URLDecoder.decode(query.contains("&") ? query.substring(0, query.indexOf('&')) : query, StandardCharsets.UTF_8);
	}

	/**
	 * Returns everything from the first &x-facet= to the end. An exact expected value therefore
	 * also checks that facet fields come last.
	 */
	private static String facetFields(String url) {
		return url.contains("&x-facet=") ? url.substring(url.indexOf("&x-facet=")) : "";
	}

	@Test
	public void detailsQueryAsksForOneKvRecordById() throws Exception {
		// A details query has its parameters in a different order from list queries: query first,
		// the kv schema, and exactly one record.
		assertEquals(GknGkzQueryBuilder.GKN_QUERY_BASE + "&query=IS+OR+id%3D%22gkz%3Anews-1%22&recordSchema=kv&startRecord=0&maximumRecords=1",
				GknGkzQueryBuilder.constructQuery("gkz:news-1"));
	}

	@Test
	public void listQueryPutsThePhraseOrTheDummyBeforeTheFilter() throws Exception {
		// Surrounding spaces are dropped and inner spaces become AND, as the expected "bodem AND
		// water AND contenttype=rss" shows. With facets off, no facet fields are added.
		String url = GknGkzQueryBuilder.constructQuery(res, " bodem water ", "contenttype=rss", "news", false, null, 1, 100);
		assertTrue(url.startsWith(GknGkzQueryBuilder.GKN_QUERY_BASE + "&recordSchema=dc-ios&startRecord=1&maximumRecords=100&query="));
		assertEquals("bodem AND water AND contenttype=rss", cql(url));
		assertEquals("", facetFields(url));

		// An empty phrase with a null filter gives only the match-all "IS OR *".
		assertEquals("IS OR *", cql(GknGkzQueryBuilder.constructQuery(res, "", null, "news", false, null, 0, 100)));
	}

	@Test
	public void selectedValuesMakeTheFacetClauseAndEveryFacetIsAskedFor() throws Exception {
		GknFacets facets = new GknFacets();
		facets.add(GknFacet.create("Trefwoorden", "collection", "keyword"));
		facets.add(GknFacet.create("Thema's", "collection", "thema"));
		facets.add(GknFacet.create("Auteurs", "collection", "author"));
		facets.get(0).addFacetValue("aardappelen", 2, true);
		facets.get(0).addFacetValue("akkerbouw", 1, false);
		facets.get(0).addFacetValue("voeding", 1, true);
		facets.get(1).addFacetValue("Plant", 3, true);
		facets.get(2).addFacetValue("Anna Bakker", 1, false);

		String url = GknGkzQueryBuilder.constructQuery(res, "teelt", "contenttype=\"learningobject\"", "collection", true, facets, 0, 100);
		// Selected values of one facet are ORed inside parentheses and facets are ANDed.
		// Unselected values (akkerbouw, Anna Bakker) are left out. The double space after the
		// first AND is part of the expected text.
		assertEquals("teelt AND  (keyword=\"aardappelen\" OR keyword=\"voeding\") AND (thema=\"Plant\") AND contenttype=\"learningobject\"", cql(url));
		// Every facet is asked for in list order, whether or not it has a selected value.
		assertEquals("&x-facet=keyword&x-facet=thema&x-facet=author", facetFields(url));

		// nothing selected: no clause, nor when facets are not used
		facets.get(0).getItems().get(0).setSelected(false);
		facets.get(0).getItems().get(2).setSelected(false);
		facets.get(1).getItems().get(0).setSelected(false);
		// With no value selected and an empty filter, only the match-all remains.
		assertEquals("IS OR *", cql(GknGkzQueryBuilder.constructQuery(res, null, "", "collection", true, facets, 0, 100)));
		facets.get(1).getItems().get(0).setSelected(true);
		// A selected value is ignored when facets are off, and no x-facet fields are added.
		url = GknGkzQueryBuilder.constructQuery(res, null, "", "collection", false, facets, 0, 100);
		assertEquals("IS OR *", cql(url));
		assertFalse(url.contains("x-facet"));
	}

	@Test
	public void withoutFacetsYetTheContentTypesFieldsAreAskedFor() throws Exception {
		// With facets on but no facets known, the field list comes from the contacts content type.
		String url = GknGkzQueryBuilder.constructQuery(res, null, null, "contacts", true, null, 0, 100);
		assertEquals("&x-facet=thema&x-facet=contact.type&x-facet=contact.expertise&x-facet=organisation"
				+ "&x-facet=organisation.town&x-facet=person.function&x-facet=person.network", facetFields(url));
	}
}
