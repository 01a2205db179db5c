package unnamed;

public class KeyPairParameters extends FlagParameter
{
   private ByteSource publicKey;
   private ByteSource privateKey;

   public KeyPairParameters(boolean flag, ByteSource publicKey, ByteSource privateKey)
   {
      super(flag);
      this.publicKey = publicKey;
      this.privateKey = privateKey;
   }

   public final ByteSource getPublicKey()
   {
      return this.publicKey;
   }

   public final ByteSource getPrivateKey()
   {
      return this.privateKey;
   }
}
