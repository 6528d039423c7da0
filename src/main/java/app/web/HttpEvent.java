package app.web;

import query.QueryResult;

/**
 * What a stock-picking request brought back: the reply's rows.
 */
public class HttpEvent {
	public final QueryResult result;

	public HttpEvent(QueryResult result) {
		this.result = result;
	}
}
