/*
 * A CipherKey implementation with no state or methods of its own.
 */
package unnamed;

public final class DummyKey implements CipherKey
{
}
