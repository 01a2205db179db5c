package unnamed;

public final class Category2
{
   private int id;
   private int type;
   private String name;

   public final int getId()
   {
      return id;
   }

   public final void setId(int id)
   {
      this.id = id;
   }

   public final int getType()
   {
      return type;
   }

   public final void setType(int type)
   {
      this.type = type;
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
