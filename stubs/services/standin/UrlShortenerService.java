// Stand-in for the URL shortening service, which can't be reached from here (see README): takes
// the POSTed JSON longUrl, keeps the mapping, and answers {"id": <short url>}, the same short URL
// again for a long URL it has seen.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlShortenerService extends LoopbackServer {

	private static final String PATH = "/urlshortener/v1/url";

	private final Map<String, String> shortUrls = new HashMap<>();

	public UrlShortenerService() throws IOException {
		super();
	}

	/** The address the app posts to (UrlShortener.GOOGL_URL). */
	public String getServiceUrl() {
		return getBaseUrl() + PATH;
	}

	@Override
	protected synchronized Response respond(String method, String path, Map<String, List<String>> params, String body) {
		if (!"POST".equals(method) || !PATH.equals(path)) {
			return Response.notFound();
		}
		try {
			String longUrl = new JSONObject(body).getString("longUrl");
			String shortUrl = shortUrls.computeIfAbsent(longUrl, url -> getBaseUrl() + "/" + Integer.toString(shortUrls.size() + 1, 36));
			return Response.json(new JSONObject().put("kind", "urlshortener#url").put("id", shortUrl).put("longUrl", longUrl).toString());
		} catch (JSONException e) {
			return new Response(400, "text/plain", ("bad request: " + e.getMessage()).getBytes());
		}
	}
}
