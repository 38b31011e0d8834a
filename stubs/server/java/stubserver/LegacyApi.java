package stubserver;

final class LegacyApi {
    private LegacyApi() {
    }

    static void register() {
    }
}
