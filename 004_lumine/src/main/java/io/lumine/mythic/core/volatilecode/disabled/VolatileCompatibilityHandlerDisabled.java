/*
 * Empty VolatileCompatibilityHandler that adds no methods of its own.
 */
package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

public class VolatileCompatibilityHandlerDisabled implements VolatileCompatibilityHandler {
}
