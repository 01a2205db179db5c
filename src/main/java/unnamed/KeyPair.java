/*
 * Holds two CipherKey references fixed at construction and returns them unchanged from getFirst
 * and getSecond.
 */
package unnamed;

public final class KeyPair
{
   private CipherKey first;
   private CipherKey second;

   public KeyPair(CipherKey first, CipherKey second)
   {
      this.first = first;
      this.second = second;
   }

   public final CipherKey getFirst()
   {
      return this.first;
   }

   public final CipherKey getSecond()
   {
      return this.second;
   }
}
