package wellano;

/*
 * Not implemented yet
 */ 
public class denibHandler
{
  /**
   * The class has no fields, and this constructor does nothing.
   */
  public denibHandler()
  {
  }
}

/* End wellano/denibHandler.java */
