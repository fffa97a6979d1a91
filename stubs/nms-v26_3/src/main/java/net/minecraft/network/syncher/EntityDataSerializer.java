// Stand-in of the server's internals (v26_3).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
