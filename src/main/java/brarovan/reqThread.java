package brarovan;

import wellano.denibData;
import wellano.frameData;
import wellano.msgData;

/**
 * Polling loop: follows the tree selection, and each pass either handles one incoming frame or
 * sends one request from the selected node.
 */
public class reqThread extends Thread {

	tree_parent app_parent;
	/**
	 * Volatile so stoppit from another thread ends the loop.
	 */
	volatile boolean stopped;
	generalNode lastNode;
	
	public reqThread(tree_parent app_parent) {
		stopped = true;
		this.app_parent = app_parent;
		lastNode = null;
	}
	
	public void stoppit() {
		stopped = true;
	}
	
	public void run() {
		generalNode obj, dnbRootNode = app_parent.dnbRootNode;
		frameData fd = new frameData();
		denibData dd;
		msgData md;
		int msec;
		Object selectionContents;
		
		// The interval is in tenths of a second with a minimum of 1, e.g. 5 gives 500 ms.
		if (app_parent.reqIntrv < 1)
			app_parent.reqIntrv = 1;
		msec = app_parent.reqIntrv*100;
		
		stopped = false;
		while (!stopped) {
			
			// determine if there is a node selected, and display it
			obj = null;
			selectionContents = app_parent.dnbTree.getLastSelectedPathComponent();
			if (selectionContents instanceof generalNode)
				obj = (generalNode)selectionContents;
			// The right pane is only swapped when the selection changes.
			if ((obj != null) && (obj != lastNode)) {
				if (lastNode != null)
					lastNode.showing = false;
				app_parent.treeTabSplitPane.setRightComponent(obj.getRightPane());
				app_parent.treeTabSplitPane.setDividerLocation(0.25);
				lastNode = obj;
				lastNode.showing = true;
			}
			
			if (obj == null)
				System.out.println("No node");
			
			// try to read a frame
			if ((obj != null) && (fd = app_parent.readFrame(fd)) != null) {
				app_parent.printHexData(fd.rawdata,fd.rawdatano);
				md = new msgData(fd);
				md.dd = new denibData();
				
				// a complete frame was read.  See if it comes from DENIBUS node
				if ((md.fd.mebno >= 1) && ((md.fd.mebs[0] & 0xf) == 0x1)){
					md.dd.copyRawData(md.fd.data,md.fd.datano);
					md.dd.decode();
					dnbRootNode.handleResponse(md.dd);
				}
			}
			else {
				
				if ((obj != null) && app_parent.outputFinished() && (dd = obj.makeRequest()) != null) {
				
					// make a message, wrap a frame around it, and send it
					if (!dd.encoded)
						dd.encode();
					md = new msgData(dd);
					md.fd = new frameData();
					md.fd.copyData(dd.rawdata,dd.rawdatalen);
					md.fd.type = 1;
					md.fd.mebno = 1;
					md.fd.mebs[0] = 0x01;
					app_parent.writeFrame(md.fd);
				}
			}
			// pause until the next request interval
			try {
				Thread.sleep(msec);
			}
			catch(InterruptedException exc) {
				// An interrupt only cuts the pause short; the loop ends only through stoppit.
				continue;
			}
		}
	}
}
