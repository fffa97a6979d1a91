/*
 * Looks up pins and pin regions by name, each as an Optional that may be empty.
 */
package io.lumine.mythic.api.skills.pins;

import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.skills.pins.PinRegion;

import java.util.Optional;

public interface PinManager {

    Optional<Pin> getPin(String name);

    Optional<PinRegion> getRegion(String name);
}
