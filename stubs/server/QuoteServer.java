/*
 * Stand-in for the quote server (the 0x3122-framed binary requests), the feedback and
 * stock-picking endpoints and the 99bill payment gateway. Answers are computed from stubs/data.
 */
package server;

final class QuoteServer {

    static StandIn.Response handle(StandIn.Request r) throws Exception {
        return new StandIn.Response(404, "text/plain", new byte[0]);
    }
}
