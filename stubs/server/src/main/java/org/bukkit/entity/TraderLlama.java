// Stand-in for the server API (org.bukkit.entity.TraderLlama): a wandering trader's llama.
package org.bukkit.entity;

public interface TraderLlama extends Llama {
}
