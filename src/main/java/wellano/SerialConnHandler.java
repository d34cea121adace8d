/*
 * Serial-port handler built on the gnu.io communications API. The constructor collects the names
 * of serial ports that are not currently owned into portNames. openConn opens one of them with the
 * public line settings and registers this object for port events. serialEvent then copies incoming
 * bytes into a 128-entry ring buffer, which callers drain with getByte or inspect with
 * lookAtInbuf. Each write clears outputFinished, and the OUTPUT_BUFFER_EMPTY event sets it again
 * after an interMsgTime pause. The ring-buffer methods are synchronized because the event thread
 * fills the buffer while callers empty it. openConn must succeed before any write.
 */
package wellano;

import gnu.io.CommPortIdentifier;
import gnu.io.CommPortOwnershipListener;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

public class SerialConnHandler
  implements SerialPortEventListener, CommPortOwnershipListener {

    public String portName;
    public int baudRate;
    public int flowControlIn, flowControlOut;
    public int databits, stopbits,parity;
    public String portNames[];
    public int portNamesNum;
    private OutputStream os;
    private InputStream is;
    private CommPortIdentifier portId;
    private SerialPort sPort;
    private boolean open;
    /**
     * Milliseconds serialEvent sleeps after the output buffer empties, before it reports
     * outputFinished.
     */
    public int interMsgTime = 10;

    private static final int BUFSIZ = 128;
    /**
     * Ring buffer state: topos is the next write index, fmpos the next read index, num the count
     * of unread bytes; both indexes wrap at BUFSIZ.
     */
    private int buf[], topos,fmpos,num;
    private long lastInByteTime;
    /**
     * finished is false while a DATA_AVAILABLE read pass runs; outputFinished is false from a
     * successful write until the port reports its output empty.
     */
    private boolean finished,outputFinished;


    public SerialConnHandler(){
	baudRate = 9600;
	flowControlIn = SerialPort.FLOWCONTROL_NONE;
	flowControlOut = SerialPort.FLOWCONTROL_NONE;
	databits = SerialPort.DATABITS_8;
	stopbits = SerialPort.STOPBITS_1;
	parity   = SerialPort.PARITY_NONE;
	open = false;
	outputFinished = false;
	buf = new int[BUFSIZ];
	portNames = new String[0];

	//get serial ports in system
	Enumeration portList = CommPortIdentifier.getPortIdentifiers();

	while (portList.hasMoreElements()) {
	    CommPortIdentifier portId = 
		(CommPortIdentifier) portList.nextElement();
	    if (portId.isCurrentlyOwned()) {
		System.out.println("Port: "+portId.getName()
				   +"is busy, skipping it");	
	    } else {
		if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
		    // Grows the array by one slot per port by copying, keeping portNamesNum equal to its
		    // length.
		    int port_num = portNames.length;
		    String temp_names[] = new String[port_num+1];
		    for(int i=0;i<port_num;i++)
			temp_names[i] = portNames[i];
		    temp_names[port_num] = portId.getName();
		    portNames = temp_names;
		    portNamesNum = port_num+1;
		}
	    }
	}
	// Starts the quiet-time clock that inputDrained measures against.
	lastInByteTime = System.currentTimeMillis();
    }

    public synchronized void flushInBuf(){
	// Discards every unread byte by resetting both indexes and the count together.
	num = fmpos = topos = 0;
	finished = true;
    }

    public boolean isFinished(){
	return finished;
    }

    public synchronized int getInNum(){
	return num;
    }

    public void write(byte in[])throws IOException{
	if(!open)
	    throw new IOException("Port not opened");
	try{
	    os.write(in);
	}catch(IOException e){
	    throw new IOException(e.getMessage());
	}
	// Reached only after the write succeeds, so a failed write leaves outputFinished unchanged.
	outputFinished = false;
    }

    public void write(int i)throws IOException{
	if(!open)
	    throw new IOException("Port not opened");
	try{
	    os.write(i);
	}catch(IOException e){
	    throw new IOException(e.getMessage());
	}
	outputFinished = false;
    }

    public void write(int i[], int len)throws IOException{
	if(!open)
	    throw new IOException("Port not opened");
	try{
	    // len must not exceed i.length; OutputStream.write(int) sends only the low eight bits of
	    // each value.
	    for(int j=0;j<len;j++){
		os.write(i[j]);
	    }
		
	}catch(IOException e){
	    throw new IOException(e.getMessage());
	}
	outputFinished = false;
    }

    /*incoming bytes are dropped while the buffer is full*/
    private synchronized void toInBuf(int i){
	if(num >= BUFSIZ){
	    return;
	}
	buf[topos] = i;
	// Example: with topos at 127 the byte lands in buf[127], and topos becomes 128, which wraps to
	// 0.
	if(++topos >= BUFSIZ){
	    topos -= BUFSIZ;
	}
	++num;
    }

    public synchronized int lookAtInbuf(int pos){
	// Offset from the oldest unread byte, without consuming it. Example: fmpos 120 and pos 10 give
	// 130, which wraps to index 2. One subtraction handles a single wrap, so pos is meaningful
	// below getInNum().
	pos += fmpos;
	if(pos >= BUFSIZ)
	    pos -= BUFSIZ;
	return buf[pos];
    }

    public synchronized int getByte(){
	// -1 signals an empty buffer, since stored values are masked to 0..255.
	if(num<=0){
	    return -1;
	}
	int i = buf[fmpos++];
	if(fmpos >= BUFSIZ)
	    fmpos -= BUFSIZ;
	--num;
	return i;
    }

	

    public boolean inputDrained(){
	if(!finished)
	    return false;
	try{
	    if(is != null && is.available()>0)
		return false;
	}catch(IOException e){
	    System.out.println("IO error :"+e);
	}
	// True only when no read pass is running, the stream reports nothing pending, and more than 50
	// ms have passed since the last byte.
	return (System.currentTimeMillis()-lastInByteTime)>50;
    }

    public boolean outputFinished(){
	return outputFinished;
    }
	
    public void openConn(String application, String portName)	
      throws IOException{
	//open port identifier
	try{
	    portId = CommPortIdentifier.getPortIdentifier(portName);
	}catch(NoSuchPortException e){
	    throw new IOException(e.getMessage());
	}

	//open serial port
	try{
	    // Waits up to 30000 ms for the port to become free before failing.
	    sPort = (SerialPort)portId.open(application, 30000);
	}catch (PortInUseException e){
	    throw new IOException(e.getMessage());
	}

	//set attributes
	try{
	    sPort.setSerialPortParams(baudRate, databits, stopbits, parity);
	    sPort.setFlowControlMode(flowControlIn|flowControlOut);
	}catch(UnsupportedCommOperationException e){
	    // Closes the port before rethrowing so a partial open does not leave it held; the later
	    // failure paths do the same.
	    sPort.close();
	    throw new IOException(e.getMessage());
	}


	//open i/o streams
	try{
	    os = sPort.getOutputStream();
	    is = sPort.getInputStream();
	}catch (IOException e){
	    sPort.close();
	    throw new IOException("Error opening i/o streams");
	}

	//add event listeners
	try{
	    sPort.addEventListener(this);
	}catch (TooManyListenersException e){
	    sPort.close();
	    throw new IOException("too many listeners added");
	}

	// set notifications
	sPort.notifyOnDataAvailable(true);
	sPort.notifyOnOutputEmpty(true);

	//set Receive timeout
	try{
	    // A 10 ms receive timeout bounds each blocking read in the event loop. Lack of support is
	    // ignored.
	    sPort.enableReceiveTimeout(10);
	}catch(UnsupportedCommOperationException e){
	}

	//register ownership listener
	portId.addPortOwnershipListener(this);

	// Set last, so write refuses until setup is complete; nothing is pending yet, hence
	// outputFinished is true.
	open = true;
	outputFinished = true;
    }

    public boolean isOpen(){
	return open;
    }

    public void closeConn(){
	if(!open)
	    return;

	if (sPort != null) {
	    try{
		os.close();
		is.close();
	    }catch(IOException e){
		System.err.println(e);
	    }
	    sPort.close();
	    portId.removePortOwnershipListener(this);
	}
	open = false;
    }


    public void serialEvent(SerialPortEvent event){
	int i=0;
        switch(event.getEventType()){
        // Line-status and error events are ignored.
        case SerialPortEvent.BI:
        case SerialPortEvent.OE:
        case SerialPortEvent.FE:
        case SerialPortEvent.PE:
        case SerialPortEvent.CD:
        case SerialPortEvent.CTS:
        case SerialPortEvent.DSR:
        case SerialPortEvent.RI:
	    break;
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
	    try{
		Thread.sleep(interMsgTime);
	    }catch(InterruptedException e){
	    }
	    outputFinished = true;
	    break;

        case SerialPortEvent.DATA_AVAILABLE:
	    finished = false;
	    // Reads until read returns -1 or throws, masking each byte to 0..255 and stamping its
	    // arrival time.
	    while(i != -1){
		try{
		    i = is.read();
		    if(i==-1)
			break;
		    toInBuf(i&0xff);
		}catch(IOException e){
		    System.err.println(e);
		    break;
		}
		lastInByteTime = System.currentTimeMillis();
	    }
	    finished = true;
	    break;
        }
	
    }

    //'required' by CommPortOwnershipListener
    public void ownershipChange(int type){
    }


}
