package stubserver;

final class ShelvesApi {
    private ShelvesApi() {
    }

    static void register() {
    }
}
