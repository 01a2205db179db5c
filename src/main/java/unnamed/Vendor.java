/*
 * Mutable record filled from a V line in the order category key, own key, name;
 * Service.getVendorId is compared with getId, and getCategoryId holds the key of a C line.
 */
package unnamed;

/**
 * A catalog vendor: the key of its category, its own key that services refer to, and its name.
 */
public final class Vendor
{
   private int categoryId;
   private int id;
   private String name;

   public final int getCategoryId()
   {
      return categoryId;
   }

   public final void setCategoryId(int categoryId)
   {
      this.categoryId = categoryId;
   }

   public final int getId()
   {
      return id;
   }

   public final void setId(int id)
   {
      this.id = id;
   }

   public final String getName()
   {
      return name;
   }

   public final void setName(String name)
   {
      this.name = name;
   }
}
