/*
 * A Random subclass that takes every value from a RandomGenerator instead of Random's own formula.
 * Instances made with the public constructor share one static SHA-1-based DigestRandomGenerator,
 * so seeding or drawing from any of them affects all of them.
 */
package unnamed;

import java.util.Random;

public final class CryptoRandom extends Random
{
   private static final RandomGenerator defaultSource = new DigestRandomGenerator(new Sha1Digest());
   private RandomGenerator source;

   static
   {
      new DigestRandomGenerator(new Sha256Digest());
   }

   public CryptoRandom()
   {
      this(defaultSource);
      this.setSeed(System.currentTimeMillis());
      // the clock alone is guessable: the platform's secure source adds 256 bits
      java.security.SecureRandom seeds = new java.security.SecureRandom();
      for(int i = 0; i < 4; ++i)
      {
         this.setSeed(seeds.nextLong());
      }
   }

   private CryptoRandom(RandomGenerator source)
   {
      super(0L);
      this.source = source;
   }

   public final void fillBytes(byte[] bytes)
   {
      this.source.nextBytes(bytes);
   }

   public final void setSeed(long seed)
   {
      // the Random constructor seeds with 0 before the source is assigned
      if(seed != 0L)
      {
         this.source.addSeed(seed);
      }

   }

   /**
    * Packs four bytes big-endian; bytes 01 02 03 04 give 0x01020304.
    */
   public final int nextInt()
   {
      byte[] bytes = new byte[4];
      this.fillBytes(bytes);
      int value = 0;

      for(int i = 0; i < 4; ++i)
      {
         value = (value << 8) + (bytes[i] & 255);
      }

      return value;
   }

   /**
    * Draws (bits+7)/8 bytes and masks the result to the low bits. With bits 31 it takes 4 bytes
    * and masks with 0x7FFFFFFF, giving a non-negative value. With bits 32 it returns all 32 bits
    * unmasked.
    */
   protected final int next(int bits)
   {
      int byteCount;
      byte[] bytes = new byte[byteCount = (bits + 7) / 8];
      this.fillBytes(bytes);
      int value = 0;

      for(int i = 0; i < byteCount; ++i)
      {
         value = (value << 8) + (bytes[i] & 255);
      }

      return bits < 32 ? value & (1 << bits) - 1 : value;
   }
}
