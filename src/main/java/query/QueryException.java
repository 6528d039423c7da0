package query;

/**
 * A stock-picking reply that is not what the list expects.
 */
public class QueryException extends Exception {
	public QueryException(String message) {
		super(message);
	}
}
