/*
 * Streams a URL into plugins/<fileName> under the working directory, replacing any file of that
 * name; failures propagate as IOException.
 */
package stackunderflow.endersync.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Download {

    public static void file(String url, String fileName) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, Paths.get("plugins", fileName), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
