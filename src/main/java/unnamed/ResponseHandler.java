/*
 * Callback taking a response stream with its HttpWorker, plus a finish notice.
 */
package unnamed;

import java.io.DataInputStream;

public interface ResponseHandler {
    public void handleResponse(DataInputStream input, HttpWorker worker);

    public void onFinish();
}
