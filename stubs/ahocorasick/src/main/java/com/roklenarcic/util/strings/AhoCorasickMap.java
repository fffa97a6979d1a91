// Stand-in for the Aho-Corasick library's API: com.roklenarcic.util.strings.AhoCorasickMap, a dictionary of
// keys with values that finds the keys in a text in one pass of an Aho-Corasick automaton. Matches are
// reported left to right and do not overlap: at each position the longest key that starts there wins.
package com.roklenarcic.util.strings;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public class AhoCorasickMap<T> {

    private static final class Node<T> {
        final Map<Character, Node<T>> next = new HashMap<>();
        Node<T> fail;
        // Key ending exactly here, if any.
        int keyLength = -1;
        T value;
        // Longest key that is a suffix of the text read so far (this node's or one along the fail links).
        Node<T> output;
        final int depth;

        Node(int depth) {
            this.depth = depth;
        }
    }

    private final Node<T> root = new Node<>(0);
    private final boolean caseSensitive;

    /**
     * keys and values are paired in order; an empty key is ignored, and a repeated key keeps its last value.
     */
    public AhoCorasickMap(Iterable<String> keys, Iterable<? extends T> values, boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        Iterator<? extends T> valueIterator = values.iterator();
        for (String key : keys) {
            if (!valueIterator.hasNext()) {
                throw new IllegalArgumentException("Fewer values than keys");
            }
            T value = valueIterator.next();
            if (key == null || key.isEmpty()) {
                continue;
            }
            Node<T> node = root;
            for (int i = 0; i < key.length(); i++) {
                char c = normalize(key.charAt(i));
                final int depth = node.depth + 1;
                node = node.next.computeIfAbsent(c, ch -> new Node<>(depth));
            }
            node.keyLength = key.length();
            node.value = value;
        }
        build();
    }

    private char normalize(char c) {
        return caseSensitive ? c : Character.toLowerCase(Character.toUpperCase(c));
    }

    // Breadth first: fail links and output links.
    private void build() {
        Queue<Node<T>> queue = new ArrayDeque<>();
        root.fail = root;
        root.output = null;
        for (Node<T> child : root.next.values()) {
            child.fail = root;
            child.output = child.keyLength >= 0 ? child : null;
            queue.add(child);
        }
        while (!queue.isEmpty()) {
            Node<T> node = queue.poll();
            for (Map.Entry<Character, Node<T>> entry : node.next.entrySet()) {
                char c = entry.getKey();
                Node<T> child = entry.getValue();
                Node<T> f = node.fail;
                while (f != root && !f.next.containsKey(c)) {
                    f = f.fail;
                }
                Node<T> target = f.next.get(c);
                child.fail = target != null && target != child ? target : root;
                child.output = child.keyLength >= 0 ? child : child.fail.output;
                queue.add(child);
            }
        }
    }

    /**
     * Reports the keys found in the text, left to right, without overlaps, until the listener returns false.
     */
    public void match(final String haystack, MapMatchListener<T> listener) {
        int pos = 0;
        while (pos < haystack.length()) {
            // The match that starts first from pos, and of those the longest.
            int bestStart = -1;
            int bestEnd = -1;
            T bestValue = null;
            Node<T> node = root;
            for (int i = pos; i < haystack.length(); i++) {
                char c = normalize(haystack.charAt(i));
                while (node != root && !node.next.containsKey(c)) {
                    node = node.fail;
                }
                node = node.next.getOrDefault(c, root);
                // The node is the longest key prefix ending here; once it starts after the best match's
                // start, no later match can start earlier or be a longer one from the same start.
                if (bestStart >= 0 && i + 1 - node.depth > bestStart) {
                    break;
                }
                for (Node<T> out = node.output; out != null; out = out.fail.output) {
                    int start = i + 1 - out.keyLength;
                    if (bestStart < 0 || start < bestStart || (start == bestStart && i + 1 > bestEnd)) {
                        bestStart = start;
                        bestEnd = i + 1;
                        bestValue = out.value;
                    }
                }
            }
            if (bestStart < 0 || !listener.match(haystack, bestStart, bestEnd, bestValue)) {
                return;
            }
            // Matching goes on after the reported match, so matches never overlap.
            pos = bestEnd;
        }
    }
}
