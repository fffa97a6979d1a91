// Stand-in of the server's internals (v26_2).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
