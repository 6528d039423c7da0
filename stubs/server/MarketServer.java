/*
 * Stand-in for the quote server's market data: lists, search, quotes, charts, ticks, order
 * books and the stock-picking JSON lists, each computed from the files in stubs/data/market.
 */
package server;

final class MarketServer {

    /** The reply body (after the 12-byte header) of market request {@code code}, or null if not one. */
    static byte[] reply(int code, byte[] body, int session) throws Exception {
        return null;
    }

    /** The stock-picking JSON endpoints (xgjson.aspx, phjson.aspx). */
    static StandIn.Response pick(StandIn.Request r) throws Exception {
        return new StandIn.Response(404, "text/plain", new byte[0]);
    }

    /** The name of the stock with this contract code, or null. */
    static String name(int code) {
        return null;
    }
}
