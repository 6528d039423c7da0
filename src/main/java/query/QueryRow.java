package query;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a stock-picking reply: a JSON object read by key.
 */
public class QueryRow {
	private final JSONObject object;

	QueryRow(JSONObject object) {
		this.object = object;
	}

	/** The row's value under key, as text. */
	public String text(String key) throws QueryException {
		try {
			return String.valueOf(this.object.get(key));
		} catch (JSONException e) {
			throw new QueryException(e.getMessage());
		}
	}
}
