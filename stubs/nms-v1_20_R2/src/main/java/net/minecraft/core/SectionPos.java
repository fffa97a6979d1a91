// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.core;

public class SectionPos {

    /**
     * Always 0 here; the server shifts right by four (33 gives 2).
     */
    public static int blockToSectionCoord(int coord) {
        return 0;
    }
}
