/*
 * Wraps a provider so its first get() result is computed once and reused, using double-checked
 * locking.
 */
package inject;

import javax.inject.Provider;

/**
 * Makes a provider a singleton: the first get() builds the value, later calls return it.
 */
public final class CachingProvider implements Provider {

    /**
     * Sentinel distinct from any result, so a null from the wrapped provider is cached too.
     */
    private static final Object UNSET = new Object();

    private Provider provider;
    private volatile Object instance = UNSET;

    private CachingProvider(Provider provider) {
        this.provider = provider;
    }

    public static Provider wrap(Provider provider) {
        Checks.requireNonNull(provider);
        // Returns an already caching provider as is, avoiding a second wrapper.
        return provider instanceof CachingProvider ? provider : new CachingProvider(provider);
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = provider.get();
                    instance = result;
                    // Drops the wrapped provider after its single use.
                    provider = null;
                }
            }
        }
        return result;
    }
}
