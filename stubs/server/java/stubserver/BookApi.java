package stubserver;

final class BookApi {
    private BookApi() {
    }

    static void register() {
    }
}
