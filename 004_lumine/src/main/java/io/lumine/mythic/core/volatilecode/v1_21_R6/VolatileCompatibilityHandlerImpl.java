/*
 * Implements the compatibility handler interface with no members; the constructor accepts the
 * shared handler and keeps nothing.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {

	public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {
	}
}
