/*
 * Feeds hand-built search responses to the two parsers. Each response is a searchRetrieveResponse
 * with seven as its total. The dc parser's list should hold the facets first and then the items.
 * The kv parser's list should hold one details object per record.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknItemDetails;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ParsersTest extends AppTest {

	/**
	 * Single quotes are swapped for double quotes so the JSON can be written in Java strings. A
	 * non-empty records part must end with a comma.
	 */
	private static String response(String records, String extra) {
		return ("{'searchRetrieveResponse': {'numberOfRecords': 7, " + records + "'extraResponseData': " + extra + "}}").replace('\'', '"');
	}

	private static String dc(String fields) {
		return "{'recordData': {'dc': {" + fields + "}}}";
	}

	@Test
	public void dcParserReadsFacetsAndKeepsOnlyListableItems() throws Exception {
		// The first facet has its values as an array, the second as a single object, and the third
		// has a non-numeric hit count.
		String facets = "{'gzkFacetFound': ["
				+ "{'cat': 'keyword', 'display': {'$': 'Trefwoorden'}, 'facet': [{'facet': 'a', 'hits': '1'}, {'facet': 'b', 'hits': '4'}]},"
				+ "{'cat': 'thema', 'display': {'$': 'Thema'}, 'facet': {'facet': 'Plant', 'hits': '2'}},"
				+ "{'cat': 'author', 'display': {'$': 'Auteur'}, 'facet': {'facet': 'X', 'hits': 'many'}}]}";
		// Four records: a full one with a date array and a bracketed subject string, one without
		// identifier, one dated in the future, and one with no date and a subject array.
		String records = "'records': {'record': ["
				+ dc("'identifier': 'gkz:1', 'title': ' Eén ', 'date': ['2013-09-19', '2099-01-01'], 'subject': '[Plant,Dier]', 'source': 'http://t/1.png'") + ","
				+ dc("'title': 'no id'") + ","
				+ dc("'identifier': 'gkz:3', 'title': 'future', 'date': '2099-01-01'") + ","
				+ dc("'identifier': 'gkz:4', 'title': 'no date', 'subject': ['Voeding']") + "]},";
		GknList<?> result = new GknGkzParserDC().parse(response(records, facets), "collection");

		assertEquals(7, result.getNumberOfRecords());
		// Only two facets and two items remain: the records without identifier and with the future
		// date are dropped, and the author facet is not in the list.
		assertEquals(4, result.size());
		GknFacet keywords = (GknFacet) result.get(0);
		assertEquals("Trefwoorden", keywords.getLabel());
		assertEquals("keyword", keywords.getFacetField());
		// b comes first because its 4 hits outrank a's 1.
		assertEquals("b", keywords.getItems().get(0).getLabel());
		assertEquals("Plant", ((GknFacet) result.get(1)).getItems().get(0).getLabel());

		GknItem first = (GknItem) result.get(2);
		assertEquals("gkz:1", first.getId());
		// The title is trimmed and é becomes the numeric entity &#233;.
		assertEquals("E&#233;n", first.getTitle());
		// Of a date array only the first entry is kept.
		assertEquals("2013-09-19", first.getDate());
		// A bracketed subject string is split on its commas into separate themes.
		assertEquals(List.of("Plant", "Dier"), first.getThemes());
		assertEquals("http://t/1.png", first.getThumbnailImageUrl());
		GknItem last = (GknItem) result.get(3);
		// A record without date keeps the empty default.
		assertEquals("", last.getDate());
		assertEquals(List.of("Voeding"), last.getThemes());

		// one record comes as an object; a missing 'records' is an error for the list parser
		assertEquals(1, new GknGkzParserDC().parse(response("'records': {'record': " + dc("'identifier': 'gkz:1'") + "},", "{}"), "news").size());
		// A response without records makes the dc parser throw JSONException.
		try {
			new GknGkzParserDC().parse(response("", "{}"), "news");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void kvParserReadsEachRecordsPairs() throws Exception {
		String record = "{'recordData': {'gzkRecord': ["
				+ "{'key': 'title', 'value': 'Eén <b>titel</b>'}, {'key': 'author', 'value': '[Piet de Vries,Anna Bakker]'},"
				+ "{'key': 'thema', 'value': '[Plant,Dier]'}, {'key': 'keyword', 'value': 'aardappelen'},"
				+ "{'key': 'url', 'value': 'http://u'}, {'key': 'date', 'value': ''}, {'key': 'unknown', 'value': 'x'},"
				+ "{'key': 'organisation.location.name', 'value': '[Hoofdvestiging]'}, {'key': 'organisation.town', 'value': '[Lelystad]'}]}}";
		// Two records, the second with no key-value pairs, still give two details objects.
		GknList<?> result = new GknGkzParserKV().parse(response("'records': {'record': [" + record + ", {'recordData': {'gzkRecord': []}}]},", "{}"), "collection");

		assertEquals(2, result.size());
		GknItemDetails details = (GknItemDetails) result.get(0);
		// getTitle returns the raw text, while getKeyValue returns it entity-encoded with the
		// markup kept.
		assertEquals("Eén <b>titel</b>", details.getTitle());
		assertEquals("E&#233;n <b>titel</b>", details.getKeyValue("title"));
		// A bracketed list value is joined with ", ".
		assertEquals("Piet de Vries, Anna Bakker", details.getKeyValue("author"));
		assertEquals(List.of("Plant", "Dier"), details.getThemes());
		assertEquals("aardappelen", details.allKeywords());
		assertEquals("http://u", details.getUrl());
		assertEquals("", details.getKeyValue("date"));
		// A key the parser does not know reads back as empty, even though the record gave it a
		// value.
		assertEquals("", details.getKeyValue("unknown"));
		// The location name goes into h3 and the town into h4, followed by a line break.
		assertEquals("<h3>Hoofdvestiging</h3><h4>Lelystad</h4><br>", details.htmlForAllOrganisationLocations());

		assertEquals(1, new GknGkzParserKV().parse(response("'records': {'record': " + record + "},", "{}"), "news").size());
		// Unlike the dc parser, the kv parser gives an empty list when records is missing.
		assertTrue(new GknGkzParserKV().parse(response("", "{}"), "news").isEmpty());
	}
}
