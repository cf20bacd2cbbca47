/*
 * Plain JUnit checks of facet handling. They cover sorting values by count, copying a selection
 * from older facets into fresh ones by facet and value label, and clearing selections on the
 * shared data manager when it holds no facets.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FacetsTest {

	private static List<String> labels(GknFacet facet) {
		List<String> labels = new ArrayList<>();
		for (GknFacetValue value : facet.getItems()) {
			labels.add(value.getLabel());
		}
		return labels;
	}

	@Test
	public void valuesSortByDescendingCountKeepingTiesInOrder() {
		GknFacet facet = GknFacet.create("Trefwoorden", "collection", "keyword");
		facet.addFacetValue("a", 5, false);
		facet.addFacetValue("b", 9, false);
		facet.addFacetValue("c", 5, false);
		facet.addFacetValue("d", 7, false);
		facet.sortFacetValues();
		// The sort is stable: a and c both have 5, so they keep their insertion order behind b (9)
		// and d (7).
		assertEquals(List.of("b", "d", "a", "c"), labels(facet));
	}

	/**
	 * Builds Thema with Plant (2) and Dier (1), and Trefwoord with aardappelen (1). The value
	 * whose label equals selected is marked selected, and null marks none.
	 */
	private static GknFacets facets(String selected) {
		GknFacets facets = new GknFacets();
		facets.add(GknFacet.create("Thema", "collection", "thema"));
		facets.add(GknFacet.create("Trefwoord", "collection", "keyword"));
		facets.get(0).addFacetValue("Plant", 2, "Plant".equals(selected));
		facets.get(0).addFacetValue("Dier", 1, false);
		facets.get(1).addFacetValue("aardappelen", 1, "aardappelen".equals(selected));
		return facets;
	}

	@Test
	public void syncSelectionCopiesSelectedValuesByLabel() {
		GknFacets fresh = facets(null);
		// Only Plant is selected in the older set, so only Plant may become selected in the fresh
		// one.
		fresh.syncSelection(facets("Plant"));
		assertTrue(fresh.getFacet("Thema").getFacetValue("Plant").isSelected());
		assertFalse(fresh.getFacet("Thema").getFacetValue("Dier").isSelected());
		assertFalse(fresh.getFacet("Trefwoord").hasSelectedValues());

		// a selected value the new facets lack, or no selection at all, changes nothing
		GknFacets without = new GknFacets();
		without.add(GknFacet.create("Thema", "collection", "thema"));
		// The older set has Plant selected under Thema, but this Thema has no values to mark. The
		// following null call must not throw.
		without.syncSelection(facets("Plant"));
		without.syncSelection(null);
		assertFalse(without.hasFacetsWithValues());
		assertNull(without.getFacet("Trefwoord"));
	}

	@Test
	public void clearingWithoutFacetsDoesNothing() {
		// Uses the process-wide singleton, so its selected facet and facets are set to null first.
		// Both clear calls must then cope with nothing to clear.
		GknDataManager data = GknDataManager.getInstance();
		data.setSelectedFacet(null);
		data.setFacets(null);
		data.clearSelectedFacetValues();
		data.clearAllFacetValues();
		assertNull(data.getFacets());
	}
}
