package query;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The rows of a stock-picking reply: a JSON array of objects.
 */
public class QueryResult {
	private final JSONArray array;

	public QueryResult(JSONArray array) {
		this.array = array;
	}

	public int size() {
		return this.array.length();
	}

	public QueryRow get(int index) throws QueryException {
		try {
			return new QueryRow(this.array.getJSONObject(index));
		} catch (JSONException e) {
			throw new QueryException(e.getMessage());
		}
	}
}
