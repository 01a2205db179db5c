/*
 * Declares a keyed cipher that processes data in fixed-size blocks.
 */
package unnamed;

public interface BlockCipher
{
   void init(boolean forEncryption, CipherKey key);

   int getBlockSize();

   int processBlock(byte[] in, int inOff, byte[] out, int outOff);

   void reset();
}
