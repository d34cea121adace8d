package wellano;

/**
 * Checked exception built with or without a message string.
 */
public class SerialConnectionException extends Exception{
    public SerialConnectionException(String str){
	super(str);
    }
    public SerialConnectionException(){
	super();
    }
}
