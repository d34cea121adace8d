package wellano;

/** 
 * DNB message data class.
 * This class holds a message both as a <em>denibData</em>
 * and as a <em>frameData</em> object.
 *
 * @see denibHandler
 * @see SerialConnHandler
 */  
public class msgData
{
/** <em> denibData </em> object for this object. */
  public denibData dd;

  /** <em> frameData </em> object for this object. */
  public frameData fd;

  /** Constructs new msgData based on a denibData object. */
  public msgData(denibData d)
  { dd = d; fd = new frameData();}

  /** Constructs new msgData based on a frameData object. */
  public msgData(frameData f)
  { dd = new denibData(); fd = f;}

  /** Constructs new msgData. */
  public msgData()
  { dd = new denibData(); fd = new frameData();}

  }

/* End wellano/msgData.java */
