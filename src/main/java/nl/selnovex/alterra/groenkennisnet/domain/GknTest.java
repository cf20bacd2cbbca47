/*
 * Supplies fixed sample data (seven items, seven facets and six facet values), built through
 * private helpers that set only the fields each sample needs. Each public method builds and
 * returns a new list on every call, so callers may change the result without affecting later
 * calls.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import java.util.ArrayList;
import java.util.Arrays;

public class GknTest {

	// GknItems
	
	public static ArrayList<GknItem> getItems()
	{
		ArrayList<GknItem> items = new ArrayList<GknItem>();
		
		items.add(createGknItem("Studenten ontwikkelen cursusmateriaal C2C en Bio...", new String[] { "Onderwijs", "Biobased Economy" }));
		items.add(createGknItem("Regenworm schuldig aan klimaatprobleem", new String[] { "Plant", "Plantgezondheid" }));
		items.add(createGknItem("Handleiding euthanasie dieren gepubliceerd in VS", new String[] { "Dierenwelzijn", "Dier" }));
		items.add(createGknItem("Koelen met natuurlijke middelen", new String[] { "Plant" }));
		items.add(createGknItem("Hondenras de Hollandse Herder heeft toekomst", new String[] { "Dier" }));
		items.add(createGknItem("Voeding en gezondheid: trends en feiten", new String[] { "Voeding" }));
		items.add(createGknItem("Getemde beesten: het hoe en waarom van domesticatie (2)", new String[] { "Domesticatie" }));
	
		return items;
	}
	
	// GknFacets
	
	public static ArrayList<GknFacet> getFacets()
	{
		ArrayList<GknFacet> items = new ArrayList<GknFacet>();
		
		items.add(createFacet("Auteur"));
		items.add(createFacet("Bestandsformaat"));
		items.add(createFacet("Bron"));
		items.add(createFacet("Broncollectie"));
		items.add(createFacet("Documenttype"));
		items.add(createFacet("Jaar"));
		items.add(createFacet("Trefwoord"));
		
		return items;
	}
	
	// GknFacetValues
	
	public static ArrayList<GknFacetValue> getFacetValues()
	{
		ArrayList<GknFacetValue> items = new ArrayList<GknFacetValue>();
		
		// Counts run down from 48 to 21, and only the first and fifth values are marked selected,
		// so the sample holds both states.
		items.add(createFacetValue("aardappelen", 48, true));
		items.add(createFacetValue("gewasbescherming", 45, false));
		items.add(createFacetValue("phytophthora", 31, false));
		items.add(createFacetValue("plantenziekteverwekkende schimmels", 29, false));
		items.add(createFacetValue("akkerbouw", 23, true));
		items.add(createFacetValue("nederland", 21, false));
		
		return items;
	}
	
	// Private helper methods
	
	private static GknItem createGknItem(String title, String[] themes)
	{
		GknItem item = new GknItem();
	
		item.setTitle(title);
		// All sample items share one fixed date string, so any date-based ordering or
		// relative-date text treats them alike.
		item.setDate("19-09-13");
		// Arrays.asList gives a fixed-size view over the array, so it is copied into a real
		// ArrayList that later code can grow or shrink.
		item.setThemes(new ArrayList<String>(Arrays.asList(themes)));
		
		return item;
	}
	
	private static GknFacet createFacet(String label)
	{
		GknFacet item = new GknFacet();
	
		item.setLabel(label);
		
		return item;
	}
	
	/**
	 * The boxed Integer and Boolean parameters take the int and boolean literals from
	 * getFacetValues by autoboxing.
	 */
	private static GknFacetValue createFacetValue(String label, Integer count, Boolean selected)
	{
		GknFacetValue item = new GknFacetValue();
	
		item.setLabel(label);
		item.setCount(count);
		item.setSelected(selected);
		
		return item;
	}
	
}
