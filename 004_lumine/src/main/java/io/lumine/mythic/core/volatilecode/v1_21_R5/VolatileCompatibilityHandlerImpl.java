/*
 * Implements VolatileCompatibilityHandler without adding members; the constructor accepts a parent
 * VolatileCodeHandler but does not store it.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {

    public VolatileCompatibilityHandlerImpl(VolatileCodeHandler parent) {
        super();
    }


}
