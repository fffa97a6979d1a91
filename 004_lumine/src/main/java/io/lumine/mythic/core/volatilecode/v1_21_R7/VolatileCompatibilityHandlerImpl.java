/*
 * Implements the compatibility handler for this package with no behaviour; the constructor takes
 * the code handler but keeps nothing.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {
    public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {}
}
