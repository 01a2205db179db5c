package unnamed;

import java.math.BigInteger;
import java.util.Random;

/// Immutable big integer of the RSA code; java.math.BigInteger does the arithmetic.
public final class ByteSource {
    private final BigInteger value;

    private ByteSource(BigInteger value) {
        this.value = value;
    }

    /// Parses val in the given radix.
    public ByteSource(String val, int radix) {
        this(new BigInteger(val, radix));
    }

    /// A random probable prime of bitLength bits.
    public ByteSource(int bitLength, int certainty, Random random) {
        this(new BigInteger(bitLength, certainty, random));
    }

    /// A number from its sign and big-endian magnitude.
    public ByteSource(int signum, byte[] magnitude) {
        this(new BigInteger(signum, magnitude));
    }

    /// A number from its big-endian two's-complement bytes.
    public ByteSource(byte[] val) {
        this(new BigInteger(val));
    }

    public static ByteSource of(long val) {
        return new ByteSource(BigInteger.valueOf(val));
    }

    /// Big-endian two's-complement bytes, as the constructor from byte[] reads them.
    public byte[] toByteArray() {
        return this.value.toByteArray();
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    public int bitLength() {
        return this.value.bitLength();
    }

    public int compareTo(ByteSource other) {
        return this.value.compareTo(other.value);
    }

    public boolean isProbablePrime(int certainty) {
        return this.value.isProbablePrime(certainty);
    }

    public ByteSource abs() {
        return new ByteSource(this.value.abs());
    }

    public ByteSource add(ByteSource other) {
        return new ByteSource(this.value.add(other.value));
    }

    public ByteSource subtract(ByteSource other) {
        return new ByteSource(this.value.subtract(other.value));
    }

    public ByteSource multiply(ByteSource other) {
        return new ByteSource(this.value.multiply(other.value));
    }

    public ByteSource mod(ByteSource m) {
        return new ByteSource(this.value.mod(m.value));
    }

    public ByteSource remainder(ByteSource other) {
        return new ByteSource(this.value.remainder(other.value));
    }

    public ByteSource gcd(ByteSource other) {
        return new ByteSource(this.value.gcd(other.value));
    }

    public ByteSource modPow(ByteSource exponent, ByteSource m) {
        return new ByteSource(this.value.modPow(exponent.value, m.value));
    }

    public ByteSource modInverse(ByteSource m) {
        return new ByteSource(this.value.modInverse(m.value));
    }

    public boolean equals(Object other) {
        return other instanceof ByteSource && this.value.equals(((ByteSource) other).value);
    }

    public int hashCode() {
        return this.value.hashCode();
    }
}
