/*
 * Declares a hash that accumulates bytes and writes its result on doFinal.
 */
package unnamed;

public interface Digest
{
   int getDigestSize();

   void update(byte in);

   void update(byte[] in, int inOff, int len);

   int doFinal(byte[] out, int outOff);

   void reset();
}
