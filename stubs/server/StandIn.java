/*
 * Stand-in for the servers the program talks to and that can't be had here: the quote
 * server (mobile1/mobile2.quotes.example and the data server its login names), the feedback
 * and stock-picking endpoints, the 99bill payment gateway, the sign-in (鉴权) server and the
 * broker's trade gateway. The emulator reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so every request arrives here with an
 * absolute target; it is routed on host and path. Every answer is computed from the files
 * in stubs/data.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public final class StandIn {

    /** One HTTP request as the program sent it. */
    public static final class Request {
        public String method, host, path, query;
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body;
    }

    /** One HTTP reply. */
    public static final class Response {
        public int status = 200;
        public String contentType = "application/octet-stream";
        public byte[] body = new byte[0];

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** The folder of the data files: -Dstandin.data, else stubs/data. */
    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/data"));
    }

    private final ServerSocket socket;

    private StandIn(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts serving on 127.0.0.1:port (0 takes a free port) and returns the port. */
    public static int start(int port) throws IOException {
        final StandIn s = new StandIn(port);
        Thread t = new Thread(new Runnable() {
            public void run() {
                s.serve();
            }
        }, "stand-in");
        t.setDaemon(true);
        t.start();
        return s.socket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8070);
        System.out.println("stand-in listening on 127.0.0.1:" + port);
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve() {
        while (true) {
            try {
                final Socket c = socket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        answer(c);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void answer(Socket c) {
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            Request r = read(in);
            Response res;
            try {
                res = route(r);
            } catch (Exception e) {
                e.printStackTrace();
                res = new Response(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + res.contentType + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes("ISO-8859-1"));
            out.write(res.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    static Response route(Request r) throws Exception {
        String p = r.path;
        if (p.endsWith("Lthj_bs_Handler.ashx") || p.endsWith("oltrade.aspx") || p.endsWith("useractionrecord.aspx")
                || p.endsWith("stockquot.aspx")) {
            return TradeGateway.handle(r);
        }
        return QuoteServer.handle(r);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0 && ch != '\n') {
            if (ch != '\r') {
                b.write(ch);
            }
        }
        return ch < 0 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    /** Reads the request line (absolute or origin form), the headers and a Content-Length body. */
    private static Request read(InputStream in) throws IOException {
        Request r = new Request();
        String[] first = line(in).split(" ");
        r.method = first[0];
        String target = first.length > 1 ? first[1] : "/";
        String h;
        while ((h = line(in)) != null && h.length() > 0) {
            int i = h.indexOf(':');
            if (i > 0) {
                r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
        }
        if (target.startsWith("http://")) {
            target = target.substring(7);
            int i = target.indexOf('/');
            r.host = i < 0 ? target : target.substring(0, i);
            target = i < 0 ? "/" : target.substring(i);
        } else {
            r.host = r.headers.get("host");
        }
        if (r.host != null && r.host.indexOf(':') > 0) {
            r.host = r.host.substring(0, r.host.indexOf(':'));
        }
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        r.query = q < 0 ? "" : target.substring(q + 1);
        String len = r.headers.get("content-length");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (len != null) {
            int n = Integer.parseInt(len);
            byte[] buf = new byte[4096];
            while (n > 0) {
                int k = in.read(buf, 0, Math.min(buf.length, n));
                if (k < 0) {
                    break;
                }
                b.write(buf, 0, k);
                n -= k;
            }
        }
        r.body = b.toByteArray();
        return r;
    }
}
