// Stand-in for OpenTerrainGenerator's API: its shaded copy of snakeyaml's Base64Coder
// (com.pg85.otg.shaded.org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder), standard base64.
package com.pg85.otg.shaded.org.yaml.snakeyaml.external.biz.base64Coder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {

    private Base64Coder() {
    }

    // The string's UTF-8 bytes in base64, padded, without line breaks.
    public static String encodeString(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
