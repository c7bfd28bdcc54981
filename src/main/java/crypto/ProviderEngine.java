/*
 * Takes only an algorithm name; picking the provider is left to the implementation.
 */
package crypto;

import java.security.GeneralSecurityException;

public interface ProviderEngine {
    Object findProvider(String algorithm) throws GeneralSecurityException;
}
