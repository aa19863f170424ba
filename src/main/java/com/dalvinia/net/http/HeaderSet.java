package com.dalvinia.net.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers of a message, as ordered name/value pairs.
 */
public class HeaderSet {
    private final List<String[]> _headers = new ArrayList<>();

    public void addHeader(String name, String value) {
        // Duplicates are kept in their order, and lookups return the first.
        _headers.add(new String[] { name, value });
    }

    /**
     * The value of the first header of that name, in any case, or null.
     */
    public String getHeaderValueByName(String name) {
        for (String[] header : _headers) {
            // Case-insensitive, so "content-type" finds Content-Type; a null name finds nothing.
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    public String getHeaderValueByID(HeaderID id) {
        return getHeaderValueByName(id.getName());
    }
}
