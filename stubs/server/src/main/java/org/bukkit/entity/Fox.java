// Stand-in for the server API (org.bukkit.entity.Fox): a fox.
package org.bukkit.entity;

public interface Fox extends Animals, Sittable {

    Type getFoxType();

    void setFoxType(Type type);

    enum Type {
        RED,
        SNOW;
    }
}
