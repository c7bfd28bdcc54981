/*
 * Returns the engine as a plain Object; a GeneralSecurityException is how a provider refuses.
 */
package crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

/** Makes an engine for an algorithm from one provider; the caller hands it in. */
public interface EngineProvider {
    Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
