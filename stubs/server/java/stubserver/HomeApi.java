package stubserver;

final class HomeApi {
    private HomeApi() {
    }

    static void register() {
    }
}
