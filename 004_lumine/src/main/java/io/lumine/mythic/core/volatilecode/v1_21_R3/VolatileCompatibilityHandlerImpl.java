/*
 * Implements VolatileCompatibilityHandler with only a constructor, which takes the code handler
 * but keeps no state.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {
	
	public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {
	}

}
