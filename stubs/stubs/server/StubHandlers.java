package stubs.server;

/** The handlers of the stub server: each part of the app that talks to a server adds its own here. */
final class StubHandlers {

    private StubHandlers() {
    }

    static void register(StubServer server) {
        // in-house ads (issue 6): Interstitial.php, MoreApps.php, AppConfig.php
        // Each answers the JSON file of its name in inhouse-ads/; "{host}" there becomes the host
        // asked, so image URLs point at that server.
        for (String name : new String[] {"Interstitial.php", "MoreApps.php", "AppConfig.php"}) {
            java.io.File file = new java.io.File("inhouse-ads", name.replace(".php", ".json"));
            server.register(name, (stub, host, path, query) -> StubServer.Response.json(
                    new String(java.nio.file.Files.readAllBytes(new java.io.File(stub.dataDir(), file.getPath()).toPath()),
                            java.nio.charset.StandardCharsets.UTF_8).replace("{host}", host)));
        }
        // online backgrounds (issue 7): GetCategories.php, GetBackgrounds.php
        // Categories are the folders under backgrounds/ in the data folder, their backgrounds the PNG
        // files in each, in name order; every image URL answered points back at this server.
        java.util.function.Function<java.io.File, java.io.File[]> images = folder -> {
            java.io.File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
            files = files == null ? new java.io.File[0] : files;
            java.util.Arrays.sort(files);
            return files;
        };
        server.register("GetCategories.php", (stub, host, path, query) -> {
            java.io.File[] categories = new java.io.File(stub.dataDir(), "backgrounds").listFiles(java.io.File::isDirectory);
            categories = categories == null ? new java.io.File[0] : categories;
            java.util.Arrays.sort(categories);
            java.util.StringJoiner data = new java.util.StringJoiner(",", "[", "]");
            for (java.io.File category : categories) {
                java.io.File[] files = images.apply(category);
                String thumb = files.length == 0 ? ""
                        : stub.baseUrl() + "/" + host + "/backgrounds/" + category.getName().replace(" ", "%20") + "/" + files[0].getName();
                data.add("{\"DisplayCategoryName\":" + org.json.JSONObject.quote(category.getName())
                        + ",\"CategoryThumb\":" + org.json.JSONObject.quote(thumb) + "}");
            }
            return StubServer.Response.json("{\"row_count\":" + categories.length + ",\"data\":" + data + "}");
        });
        server.register("GetBackgrounds.php", (stub, host, path, query) -> {
            String category = query.get("Category");
            java.io.File[] files = images.apply(new java.io.File(stub.dataDir(), "backgrounds/" + category));
            int perPage = Integer.parseInt(query.get("per_page"));
            int from = (Integer.parseInt(query.get("PageNo")) - 1) * perPage;
            java.util.StringJoiner hits = new java.util.StringJoiner(",", "[", "]");
            for (int i = Math.max(from, 0); i < Math.min(from + perPage, files.length); i++) {
                // A PNG's width and height are the two ints after its signature and chunk header.
                java.nio.ByteBuffer size = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(files[i].toPath()), 16, 8);
                String url = stub.baseUrl() + "/" + host + "/backgrounds/" + category.replace(" ", "%20") + "/" + files[i].getName();
                hits.add("{\"webformatURL\":" + org.json.JSONObject.quote(url) + ",\"largeImageURL\":" + org.json.JSONObject.quote(url)
                        + ",\"webformatWidth\":" + size.getInt() + ",\"webformatHeight\":" + size.getInt() + "}");
            }
            return StubServer.Response.json("{\"totalHits\":" + files.length + ",\"hits\":" + hits + "}");
        });
    }
}
