package com.melrofen.wsclassteacher.util;

import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.Map;

public class QueryParser {
    /**
     * Null gives an empty map. Input like "a=1; b = x=y" yields a→"1" and b→"x=y".
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> queryMap = new HashMap<>(4);
        if (query == null)
            return queryMap;

        Stream.of(query.split(";"))
                .forEach(expression -> {
                    // Splits at the first '='. A piece with no '=', including an empty one, is
                    // skipped. Later duplicate keys overwrite earlier ones.
                    int i = expression.indexOf("=");
                    if (i < 0) {
                        return;
                    }
                    queryMap.put(expression.substring(0, i).trim(),
                            expression.substring(i + 1, expression.length()).trim());
                });

        return queryMap;
    }
}
