/*
 * A mutable holder pairing an integer code with a Vector of fields. ServiceListScreen finds
 * instances by code in serviceTypeList.
 */
package unnamed;

import java.util.Vector;

public final class ServiceType
{
   private int code;
   private Vector fields;

   public final int getCode()
   {
      return this.code;
   }

   public final void setCode(int code)
   {
      this.code = code;
   }

   public final Vector getFields()
   {
      return this.fields;
   }

   public final void setFields(Vector fields)
   {
      this.fields = fields;
   }
}
