// Stand-in for the server API (Ageable): a creature with an age; a negative age is a baby, which
// grows up unless its age is locked.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;

public class StubAgeable extends StubMob implements Ageable {

    private int age;
    private boolean ageLock;

    public StubAgeable(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    void tick() {
        super.tick();
        if (age < 0 && !ageLock) {
            age++;
        }
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public void setAgeLock(boolean lock) {
        this.ageLock = lock;
    }

    @Override
    public boolean getAgeLock() {
        return ageLock;
    }

    @Override
    public void setBaby() {
        if (isAdult()) {
            age = -24000;
        }
    }

    @Override
    public void setAdult() {
        if (!isAdult()) {
            age = 0;
        }
    }

    @Override
    public boolean isAdult() {
        return age >= 0;
    }

    /** Zombie, Zoglin and piglin form of the age: a baby or not. */
    public boolean isBaby() {
        return !isAdult();
    }

    public void setBaby(boolean flag) {
        if (flag) {
            setBaby();
        } else {
            setAdult();
        }
    }
}
