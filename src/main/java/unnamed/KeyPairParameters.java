package unnamed;

import java.math.BigInteger;

public class KeyPairParameters extends FlagParameter
{
   private BigInteger publicKey;
   private BigInteger privateKey;

   public KeyPairParameters(boolean flag, BigInteger publicKey, BigInteger privateKey)
   {
      super(flag);
      this.publicKey = publicKey;
      this.privateKey = privateKey;
   }

   public final BigInteger getPublicKey()
   {
      return this.publicKey;
   }

   public final BigInteger getPrivateKey()
   {
      return this.privateKey;
   }
}
