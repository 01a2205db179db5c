/*
 * Performs the raw RSA block operation with no padding. init stores the key and the direction.
 * encodeInput turns bytes into a number below the modulus, modPowWithKey raises it to the key's
 * exponent (using the CRT form when the key carries its primes), and decodeOutput turns the result
 * back into bytes. Block sizes come from the modulus bit length, with one byte less on the side
 * whose values must stay below the modulus.
 */
package unnamed;

import java.math.BigInteger;

final class RsaEngine {
    private RsaKeyParameters key;
    private boolean forEncryption;

    public final void init(boolean paramEncrypt, CipherKey params) {
        if (params instanceof ParametersWithRandom) {
            // the key comes handed on with a random source
            ParametersWithRandom param = (ParametersWithRandom) params;
            // Only the wrapped key is kept; the random source is not stored.
            this.key = (RsaKeyParameters) param.getParameters();
        } else {
            // Any other key type fails here with ClassCastException.
            this.key = (RsaKeyParameters) params;
        }

        this.forEncryption = paramEncrypt;
    }

    public final int getInputBlockSize() {
        int bitSize = this.key.getModulus().bitLength();
        if (this.forEncryption) {
            // For example, a 1024-bit modulus gives (1024 + 7) / 8 - 1 = 127 input bytes for
            // encryption and 128 output bytes; decryption reverses the two sizes.
            return (bitSize + 7) / 8 - 1;
        } else {
            return (bitSize + 7) / 8;
        }
    }

    public final int getOutputBlockSize() {
        int bitSize = this.key.getModulus().bitLength();
        if (this.forEncryption) {
            return (bitSize + 7) / 8;
        } else {
            return (bitSize + 7) / 8 - 1;
        }
    }

    public final BigInteger encodeInput(byte[] in, int inOff, int inLen) {
        // For encryption, one byte more than getInputBlockSize (the full modulus length) still
        // passes and is left to the modulus comparison below. For decryption, the limit is exactly
        // the block size. With a 1024-bit modulus, both directions accept at most 128 bytes.
        if (inLen > this.getInputBlockSize() + 1) {
            throw new DataLengthException("input too large for RSA cipher.");
        } else if (inLen == this.getInputBlockSize() + 1 && !this.forEncryption) {
            throw new DataLengthException("input too large for RSA cipher.");
        } else {
            byte[] block;
            // The caller's array is used as-is when the slice covers all of it; otherwise the
            // slice is copied.
            if (inOff == 0 && inLen == in.length) {
                block = in;
            } else {
                block = new byte[inLen];
                System.arraycopy(in, inOff, block, 0, inLen);
            }

            // Signum 1 reads the bytes as an unsigned big-endian number, so a first byte of 0x80
            // or above does not make the value negative.
            BigInteger input = new BigInteger(1, block);
            if (input.compareTo(this.key.getModulus()) >= 0) {
                throw new DataLengthException("input too large for RSA cipher.");
            } else {
                return input;
            }
        }
    }

    public final byte[] decodeOutput(BigInteger res) {
        byte[] rawOutput = res.toByteArray();
        byte[] result;
        int i;
        if (this.forEncryption) {
            // toByteArray adds a leading zero sign byte when the top bit is set. For a 128-byte
            // block, a 129-byte result drops that byte, while a shorter result is left-padded with
            // zeros up to 128 bytes.
            if (rawOutput[0] == 0 && rawOutput.length > this.getOutputBlockSize()) {
                result = new byte[rawOutput.length - 1];

                for (i = 1; i < rawOutput.length; ++i) {
                    result[i - 1] = rawOutput[i];
                }

                return result;
            }

            if (rawOutput.length < this.getOutputBlockSize()) {
                result = new byte[this.getOutputBlockSize()];

                for (i = 0; i < rawOutput.length; ++i) {
                    result[i + (result.length - rawOutput.length)] = rawOutput[i];
                }

                return result;
            }
        } else if (rawOutput[0] == 0) {
            result = new byte[rawOutput.length - 1];

            for (i = 1; i < rawOutput.length; ++i) {
                result[i - 1] = rawOutput[i];
            }

            return result;
        }

        return rawOutput;
    }

    public final BigInteger modPowWithKey(BigInteger input) {
        if (this.key instanceof RsaPrivateCrtParameters) {
            RsaPrivateCrtParameters crtKey = (RsaPrivateCrtParameters) this.key;
            BigInteger p = crtKey.getP();
            BigInteger q = crtKey.getQ();
            BigInteger dP = crtKey.getDP();
            BigInteger dQ = crtKey.getDQ();
            BigInteger qInv = crtKey.getQInv();
            // CRT: the exponentiation is done separately mod p and mod q with the reduced
            // exponents, then recombined as m = mQ + q * ((mP - mQ) * qInv mod p). BigInteger.mod
            // keeps h non-negative even when mP is smaller than mQ.
            BigInteger mP = (input.remainder(p)).modPow(dP, p);
            BigInteger mQ = (input.remainder(q)).modPow(dQ, q);
            BigInteger h = (mP.subtract(mQ)).multiply(qInv).mod(p);
            BigInteger m = h.multiply(q).add(mQ);
            return m;
        } else {
            // Keys without CRT values use a single exponentiation with the key's own exponent and
            // modulus.
            return (input.modPow(this.key.getExponent(), this.key.getModulus()));
        }
    }
}
