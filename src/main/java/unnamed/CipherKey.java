package unnamed;

/// Common type of the key and parameter objects handed to the ciphers.
public interface CipherKey {
}
