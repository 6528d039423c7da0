/*
 * Stand-in for the sign-in (鉴权) server and the broker's trade gateway. Answers are computed
 * from stubs/data.
 */
package server;

final class TradeGateway {

    static StandIn.Response handle(StandIn.Request r) throws Exception {
        return new StandIn.Response(404, "text/plain", new byte[0]);
    }
}
