// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.core;

public class SectionPos {

    /**
     * Always 0 here; the server shifts right by 4, so 35 gives 2.
     */
    public static int blockToSectionCoord(int coord) {
        return 0;
    }
}
