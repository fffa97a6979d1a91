package io.lumine.mythic.bukkit.utils.interfaces;

/**
 * Chains of delegates are unwrapped until a non-Delegate object, or null, is reached.
 */
public interface Delegate<T> {

    /**
     * Attempts to resolve an object to its resolved instance.
     *
     * @param object the object to resolve
     *
     * @return the resolved object
     */
    static Object resolve(Object object) {
        Object resolvedObject = object;
        // Each getDelegate result is tested again, so wrappers may nest to any depth.
        while (resolvedObject instanceof Delegate) {
            final Object delegate = ((Delegate) resolvedObject).getDelegate();
            resolvedObject = delegate;
        }

        return resolvedObject;
    }

    /**
     * Return the underlying delegate object.
     *
     * @return the delegated object
     */
    T getDelegate();

}
