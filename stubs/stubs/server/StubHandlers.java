package stubs.server;

/** The handlers of the stub server: each part of the app that talks to a server adds its own here. */
final class StubHandlers {

    private StubHandlers() {
    }

    static void register(StubServer server) {
        // in-house ads (issue 6): Interstitial.php, MoreApps.php, AppConfig.php
        // online backgrounds (issue 7): GetCategories.php, GetBackgrounds.php
    }
}
