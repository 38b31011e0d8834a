package stubserver;

final class ReadingApi {
    private ReadingApi() {
    }

    static void register() {
    }
}
