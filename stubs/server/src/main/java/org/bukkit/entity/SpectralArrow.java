// Stand-in for the server API (org.bukkit.entity.SpectralArrow): a spectral arrow.
package org.bukkit.entity;

public interface SpectralArrow extends AbstractArrow {
}
