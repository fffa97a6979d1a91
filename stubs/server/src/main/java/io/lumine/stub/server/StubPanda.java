// Stand-in for the server API (Panda): a panda.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Panda;

public class StubPanda extends StubAgeable implements Panda {

    private Panda.Gene mainGene = Panda.Gene.NORMAL;
    private Panda.Gene hiddenGene = Panda.Gene.NORMAL;
    private boolean sitting;

    public StubPanda(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Panda.Gene getMainGene() {
        return mainGene;
    }

    @Override
    public void setMainGene(Panda.Gene gene) {
        this.mainGene = gene;
    }

    @Override
    public Panda.Gene getHiddenGene() {
        return hiddenGene;
    }

    @Override
    public void setHiddenGene(Panda.Gene gene) {
        this.hiddenGene = gene;
    }

    @Override
    public boolean isSitting() {
        return sitting;
    }

    @Override
    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
