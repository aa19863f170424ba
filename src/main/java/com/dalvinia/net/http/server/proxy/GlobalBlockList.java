package com.dalvinia.net.http.server.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * URLs that are never recorded: the browser's own background traffic. The drop list is the
 * resource drop-urls.txt beside this class, one regular expression a line.
 */
public class GlobalBlockList {
    /**
     * Built when the class loads, so a missing or unreadable list fails that load.
     */
    private static final GlobalBlockList _instance = new GlobalBlockList();
    private final URLList _drop_urls = new URLList("drop-urls.txt");

    public static GlobalBlockList getInstance() {
        return _instance;
    }

    public URLList dropURLs() {
        return _drop_urls;
    }

    public static class URLList {
        private final List<Pattern> _patterns = new ArrayList<>();

        URLList(String resource) {
            // The name resolves against this class's package. A missing resource makes the stream
            // null, which throws here.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    GlobalBlockList.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.isBlank()) {
                        // Lines are trimmed and blank ones skipped; a bad expression throws
                        // PatternSyntaxException here.
                        _patterns.add(Pattern.compile(line.trim()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /**
         * True when the URL matches one of the list's expressions.
         */
        public boolean recognize(String url) {
            for (Pattern pattern : _patterns) {
                // find matches anywhere in the URL; start a line with ^ to match only at the URL's
                // start.
                if (pattern.matcher(url).find()) {
                    return true;
                }
            }
            // An empty list recognizes nothing.
            return false;
        }
    }
}
