/*
 * Keeps an RSA modulus and one exponent, with the private flag held by the parent; CryptoTest
 * builds it with true and the private exponent to sign, and with false and the public exponent to
 * encrypt.
 */
package unnamed;

import java.math.BigInteger;

/// An RSA key: its modulus and one exponent; the flag is true for a private key.
public class RsaKeyParameters extends FlagParameter
{
   private BigInteger modulus;
   private BigInteger exponent;

   public RsaKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent)
   {
      super(isPrivate);
      this.modulus = modulus;
      this.exponent = exponent;
   }

   public final BigInteger getModulus()
   {
      return this.modulus;
   }

   public final BigInteger getExponent()
   {
      return this.exponent;
   }
}
