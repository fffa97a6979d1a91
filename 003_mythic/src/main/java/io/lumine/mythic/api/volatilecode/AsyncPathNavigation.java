/*
 * Declares a way to obtain a future that completes with a path.
 */
package io.lumine.mythic.api.volatilecode;

import java.util.concurrent.CompletableFuture;

public interface AsyncPathNavigation<P> {
    CompletableFuture<P> getPathFuture(P path);
}
