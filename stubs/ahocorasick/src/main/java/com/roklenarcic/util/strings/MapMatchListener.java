// Stand-in for the Aho-Corasick library's API: com.roklenarcic.util.strings.MapMatchListener, told of each
// match with the value of the matched key.
package com.roklenarcic.util.strings;

public interface MapMatchListener<T> {

    /**
     * The key occupies haystack[startPosition, endPosition); return false to stop the search.
     */
    boolean match(String haystack, int startPosition, int endPosition, T value);
}
