// Stand-in for the knowledge search service (an SRU searchRetrieve service answering JSON), which
// can't be reached from here (see README). It serves the records of records.json: it evaluates
// the CQL query (free terms, field=value, quoted values, a trailing *, AND/OR left to right,
// parentheses, sortBy date/sort.descending), counts each x-facet field's values over all matches,
// pages with startRecord/maximumRecords, and answers in the dc-ios or kv record schema. A date
// written as "today" or "today-N" in the data file is that day, counted from the day it runs.
// It serves the thumbnails itself, under /files/.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches each record against the parsed query on every request, then pages the matches and counts
 * facets over all of them. Unlike a full CQL server, it handles only the = relation and the AND
 * and OR booleans. A NOT, a PROX, a doubled == or a relation word such as any leaves a token the
 * parser cannot place, so the reply is a 400 rather than a result.
 */
public class SearchService extends LoopbackServer {

	private static final String PATH = "/sru";
	private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|=|\"[^\"]*\"|[^\\s()=\"]+)");
	private static final Pattern RELATIVE_DATE = Pattern.compile("today(-\\d+)?");

	/** One record: each field's values, field names compared without case. */
	private static class Record extends TreeMap<String, List<String>> {
		Record() {
			super(String.CASE_INSENSITIVE_ORDER);
		}

		String first(String field) {
			List<String> values = get(field);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	private final List<Record> records = new ArrayList<>();
	private final JSONObject facetLabels;

	public SearchService() throws IOException, JSONException {
		super();
		JSONObject data = new JSONObject(new String(resource("records.json").readAllBytes(), StandardCharsets.UTF_8));
		facetLabels = data.getJSONObject("facetLabels");
		JSONArray list = data.getJSONArray("records");
		for (int i = 0; i < list.length(); i++) {
			JSONObject object = list.getJSONObject(i);
			Record record = new Record();
			for (java.util.Iterator<String> fields = object.keys(); fields.hasNext(); ) {
				String field = fields.next();
				Object value = object.get(field);
				List<String> values = new ArrayList<>();
				if (value instanceof JSONArray) {
					for (int j = 0; j < ((JSONArray) value).length(); j++) {
						values.add(((JSONArray) value).getString(j));
					}
				} else {
					values.add(resolve(field, value.toString()));
				}
				record.put(field, values);
			}
			records.add(record);
		}
	}

	/** The query base the app is pointed at (GknGkzQueryBuilder.GKN_QUERY_BASE). */
	public String getQueryBase() {
		return getBaseUrl() + PATH + "?operation=searchRetrieve&version=1.2&recordPacking=xml";
	}

	private String resolve(String field, String value) {
		Matcher relative = RELATIVE_DATE.matcher(value);
		if (field.equals("date") && relative.matches()) {
			return LocalDate.now().plusDays(relative.group(1) == null ? 0 : Integer.parseInt(relative.group(1))).toString();
		}
		if (field.equals("thumbnail") && !value.startsWith("http")) {
			return getBaseUrl() + "/" + value;
		}
		return value;
	}

	private static InputStream resource(String name) {
		return SearchService.class.getResourceAsStream(name);
	}

	@Override
	protected Response respond(String method, String path, Map<String, List<String>> params, String body) throws IOException {
		if (path.startsWith("/files/") && !path.contains("..")) {
			InputStream file = resource(path.substring(1));
			return file == null ? Response.notFound() : new Response(200, "image/png", file.readAllBytes());
		}
		if (!PATH.equals(path) || !"searchRetrieve".equals(param(params, "operation", ""))) {
			return Response.notFound();
		}
		try {
			return Response.json(searchRetrieve(params).toString());
		} catch (RuntimeException | JSONException e) {
			return new Response(400, "text/plain", ("bad query: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String param(Map<String, List<String>> params, String name, String fallback) {
		List<String> values = params.get(name);
		return values == null ? fallback : values.get(0);
	}

	private JSONObject searchRetrieve(Map<String, List<String>> params) throws JSONException {
		Query query = new Query(param(params, "query", ""));
		List<Record> matches = new ArrayList<>();
		for (Record record : records) {
			if (query.condition.test(record)) {
				matches.add(record);
			}
		}
		if (query.byDateDescending) {
			matches.sort(Comparator.comparing((Record r) -> r.first("date"), Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed());
		}

		JSONObject response = new JSONObject();
		response.put("version", "1.2");
		response.put("numberOfRecords", matches.size());

		boolean detailed = "kv".equals(param(params, "recordSchema", "dc-ios"));
		int start = Math.max(1, Integer.parseInt(param(params, "startRecord", "1")));
		int maximum = Integer.parseInt(param(params, "maximumRecords", "10"));
		JSONArray page = new JSONArray();
		for (int i = start - 1; i < matches.size() && i < start - 1 + maximum; i++) {
			JSONObject record = new JSONObject();
			record.put("recordSchema", detailed ? "kv" : "dc-ios");
			record.put("recordData", detailed ? keyValues(matches.get(i)) : dublinCore(matches.get(i)));
			record.put("recordPosition", i + 1);
			page.put(record);
		}
		// like the service, one record comes as an object rather than an array
		response.put("records", new JSONObject().put("record", page.length() == 1 ? page.get(0) : page));

		JSONArray facetsFound = new JSONArray();
		List<String> facetFields = params.containsKey("x-facet") ? params.get("x-facet") : Collections.<String>emptyList();
		for (String field : facetFields) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (Record record : matches) {
				for (String value : record.getOrDefault(field, Collections.<String>emptyList())) {
					counts.merge(value, 1, Integer::sum);
				}
			}
			if (counts.isEmpty()) {
				continue;
			}
			JSONArray values = new JSONArray();
			for (Map.Entry<String, Integer> count : counts.entrySet()) {
				values.put(new JSONObject().put("facet", count.getKey()).put("hits", count.getValue().toString()));
			}
			JSONObject facet = new JSONObject();
			facet.put("cat", field);
			facet.put("display", new JSONObject().put("$", facetLabels.optString(field, field)));
			facet.put("facet", values.length() == 1 ? values.get(0) : values);
			facetsFound.put(facet);
		}
		response.put("extraResponseData", new JSONObject().put("gzkFacetFound", facetsFound));

		return new JSONObject().put("searchRetrieveResponse", response);
	}

	private static JSONObject dublinCore(Record record) throws JSONException {
		JSONObject dc = new JSONObject();
		dc.put("identifier", record.first("id"));
		dc.put("title", record.first("title"));
		dc.putOpt("date", record.first("date"));
		dc.putOpt("source", record.first("thumbnail"));
		if (record.containsKey("thema")) {
			dc.put("subject", new JSONArray(record.get("thema")));
		}
		return new JSONObject().put("dc", dc);
	}

	private static JSONObject keyValues(Record record) throws JSONException {
		JSONArray pairs = new JSONArray();
		for (Map.Entry<String, List<String>> field : record.entrySet()) {
			List<String> values = field.getValue();
			String value = values.size() == 1 ? values.get(0) : "[" + String.join(",", values) + "]";
			pairs.put(new JSONObject().put("key", field.getKey()).put("value", value));
		}
		return new JSONObject().put("gzkRecord", pairs);
	}

	/** A CQL query: its condition, evaluated left to right, and its sort. */
	private static class Query {
		private final List<String> tokens = new ArrayList<>();
		private int position;
		final Predicate<Record> condition;
		boolean byDateDescending;

		Query(String cql) {
			Matcher matcher = TOKEN.matcher(cql);
			while (matcher.lookingAt()) {
				tokens.add(matcher.group(1));
				matcher.region(matcher.end(), cql.length());
			}
			condition = expression();
			// Only a sort key that starts with date and ends with descending reorders the matches.
			// Any other sortBy key, including an ascending date, leaves them in data-file order,
			// whereas CQL lets a query sort by any index in either direction.
			if (position < tokens.size() && tokens.get(position).equalsIgnoreCase("sortBy")) {
				String sort = position + 1 < tokens.size() ? tokens.get(position + 1) : "";
				byDateDescending = sort.startsWith("date") && sort.endsWith("descending");
				position += 2;
			}
			if (position < tokens.size()) {
				throw new IllegalArgumentException("unexpected '" + tokens.get(position) + "'");
			}
		}

		private String next() {
			if (position >= tokens.size()) {
				throw new IllegalArgumentException("query ends too soon");
			}
			return tokens.get(position++);
		}

		private boolean nextIs(String token) {
			return position < tokens.size() && tokens.get(position).equalsIgnoreCase(token);
		}

		private Predicate<Record> expression() {
			Predicate<Record> condition = term();
			while (nextIs("AND") || nextIs("OR")) {
				boolean and = next().equalsIgnoreCase("AND");
				Predicate<Record> right = term();
				condition = and ? condition.and(right) : condition.or(right);
			}
			return condition;
		}

		private Predicate<Record> term() {
			String token = next();
			if (token.equals("(")) {
				Predicate<Record> inner = expression();
				if (!next().equals(")")) {
					throw new IllegalArgumentException("missing ')'");
				}
				return inner;
			}
			if (nextIs("=")) {
				next();
				String field = token;
				String pattern = unquote(next());
				return record -> record.getOrDefault(field, Collections.<String>emptyList()).stream().anyMatch(value -> matches(value, pattern));
			}
			String pattern = unquote(token);
			if (pattern.equals("IS")) {
				// the dummy term the app puts before its filters: the service finds nothing for it
				return record -> false;
			}
			return record -> record.values().stream().flatMap(List::stream)
					.flatMap(value -> java.util.Arrays.stream(value.split("[^\\p{L}\\p{N}]+")))
					.anyMatch(word -> matches(word, pattern));
		}

		private static String unquote(String token) {
			return token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"") ? token.substring(1, token.length() - 1) : token;
		}

		private static boolean matches(String value, String pattern) {
			return pattern.endsWith("*")
					? value.toLowerCase().startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase())
					: value.equalsIgnoreCase(pattern);
		}
	}
}
