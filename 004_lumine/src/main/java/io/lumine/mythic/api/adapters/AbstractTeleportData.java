/*
 * Holds no fields or behaviour; it only gives teleport data a concrete type with a public
 * no-argument constructor.
 */
package io.lumine.mythic.api.adapters;

public class AbstractTeleportData {


	public AbstractTeleportData() { }
}
