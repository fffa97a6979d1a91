// Stand-in for MMOItems' API: net.Indyuce.mmoitems.api.Type, an item type such as SWORD, known by its id.
package net.Indyuce.mmoitems.api;

public class Type {

    private final String id;

    public Type(String id) {
        this.id = id.toUpperCase().replace("-", "_").replace(" ", "_");
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Type other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
