package stubserver;

/** Registers every group of endpoints. */
final class Apis {
    private Apis() {
    }

    static void registerAll() {
        AccountApi.register();
        ShelfApi.register();
        FilesApi.register();
        NoticeApi.register();
        BookApi.register();
        ReadingApi.register();
        StoreApi.register();
        ShelvesApi.register();
        HomeApi.register();
        LegacyApi.register();
    }
}
