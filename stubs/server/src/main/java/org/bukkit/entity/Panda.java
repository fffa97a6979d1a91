// Stand-in for the server API (org.bukkit.entity.Panda): a panda.
package org.bukkit.entity;

public interface Panda extends Animals, Sittable {

    Gene getMainGene();

    void setMainGene(Gene gene);

    Gene getHiddenGene();

    void setHiddenGene(Gene gene);

    enum Gene {
        NORMAL,
        LAZY,
        WORRIED,
        PLAYFUL,
        BROWN,
        WEAK,
        AGGRESSIVE;
    }
}
