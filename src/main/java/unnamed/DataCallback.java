package unnamed;

/**
 * Receives each response as a Packet once it arrives.
 */
public interface DataCallback {

    void onResponse(Packet packet);

}
