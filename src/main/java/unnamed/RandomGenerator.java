/*
 * Callers may mix in seeds, then ask for bytes to fill an array.
 */
package unnamed;

/// Source of the random bytes that CryptoRandom hands out.
public interface RandomGenerator {

    void addSeed(long seed);

    void nextBytes(byte[] bytes);
}
