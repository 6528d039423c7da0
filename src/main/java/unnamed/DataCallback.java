package unnamed;

public interface DataCallback {

    void onEvent(Packet packet);

}
