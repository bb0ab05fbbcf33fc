// Stand-in for the app's server endpoints: Interstitial.php, MoreApps.php, AppConfig.php, GetCategories.php, GetBackgrounds.php.
package stubs.server;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.function.Function;

final class StubHandlers {

    private StubHandlers() {
    }

    static void register(StubServer server) {
        // in-house ads: Interstitial.php, MoreApps.php, AppConfig.php
        // Each answers the JSON file of its name in inhouse-ads/; "{host}" there becomes the host
        // asked, so image URLs point at that server.
        for (String name : new String[] {"Interstitial.php", "MoreApps.php", "AppConfig.php"}) {
            File file = new File("inhouse-ads", name.replace(".php", ".json"));
            server.register(name, (stub, host, path, query) -> StubServer.Response.json(
                    new String(Files.readAllBytes(new File(stub.dataDir(), file.getPath()).toPath()),
                            StandardCharsets.UTF_8).replace("{host}", host)));
        }
        // online backgrounds: GetCategories.php, GetBackgrounds.php
        // Categories are the folders under backgrounds/ in the data folder, their backgrounds the PNG
        // files in each, in name order; every image URL answered points back at this server.
        Function<File, File[]> images = folder -> {
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
            files = files == null ? new File[0] : files;
            Arrays.sort(files);
            return files;
        };
        server.register("GetCategories.php", (stub, host, path, query) -> {
            File[] categories = new File(stub.dataDir(), "backgrounds").listFiles(File::isDirectory);
            categories = categories == null ? new File[0] : categories;
            Arrays.sort(categories);
            StringJoiner data = new StringJoiner(",", "[", "]");
            for (File category : categories) {
                File[] files = images.apply(category);
                String thumb = files.length == 0 ? ""
                        : imageUrl(stub, host, category.getName(), files[0]);
                data.add("{\"DisplayCategoryName\":" + JSONObject.quote(category.getName())
                        + ",\"CategoryThumb\":" + JSONObject.quote(thumb) + "}");
            }
            return StubServer.Response.json("{\"row_count\":" + categories.length + ",\"data\":" + data + "}");
        });
        server.register("GetBackgrounds.php", (stub, host, path, query) -> {
            String category = query.get("Category");
            File[] files = images.apply(new File(stub.dataDir(), "backgrounds/" + category));
            int perPage = Integer.parseInt(query.get("per_page"));
            int from = (Integer.parseInt(query.get("PageNo")) - 1) * perPage;
            StringJoiner hits = new StringJoiner(",", "[", "]");
            for (int i = Math.max(from, 0); i < Math.min(from + perPage, files.length); i++) {
                // A PNG's width and height are the two ints after its signature and chunk header.
                ByteBuffer size = ByteBuffer.wrap(Files.readAllBytes(files[i].toPath()), 16, 8);
                String url = imageUrl(stub, host, category, files[i]);
                hits.add("{\"webformatURL\":" + JSONObject.quote(url) + ",\"largeImageURL\":" + JSONObject.quote(url)
                        + ",\"webformatWidth\":" + size.getInt() + ",\"webformatHeight\":" + size.getInt() + "}");
            }
            return StubServer.Response.json("{\"totalHits\":" + files.length + ",\"hits\":" + hits + "}");
        });
    }

    /** The URL of a background image on this server, the category name escaped as a path segment. */
    private static String imageUrl(StubServer stub, String host, String category, File file) {
        return stub.baseUrl() + "/" + host + "/backgrounds/" + URLEncoder.encode(category, StandardCharsets.UTF_8).replace("+", "%20") + "/" + file.getName();
    }
}
