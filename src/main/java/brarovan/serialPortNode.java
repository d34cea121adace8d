/*
 * Serves as the root tree node for one serial port: it finds controllers and drives their polling.
 * makeRequest alternates a controller-discovery Name query with round-robin requests handed to the
 * known contrNode children. handleResponse either adds a contrNode for an unknown controller's
 * Name reply or forwards the reply to the child with the matching source address. Frames in both
 * directions pass through showMsg, which filters them by view mode, shows the latest one and
 * buffers the last VIEWSIZ, which the Stop button dumps into the text area. The buttons start,
 * stop and rebuild the request thread held in tree_parent.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

public class serialPortNode extends generalNode implements ActionListener{

    JPanel rightPane;
    tree_parent app_parent;
    /**
     * Grows by one for each new controller found; Rebuild resets it to empty.
     */
    contrNode contrs[];           //list of controllers
    /**
     * requestctr decides between discovery (0) and controller polling; requestctr2 is the
     * round-robin index into contrs.
     */
    int requestctr, requestctr2;
    ImageIcon nodeIcon;
    JButton startButt, stopButt, rebuildButt;
    JComboBox viewJcb;                                  //view data window
    JComboBox addrJcb;                                  //change port addressing mode
    String viewJCB_strings[] = 
    {"None", "All", "Errors", "Sent", "Received"};      //view window options
    String addrJCB_strings[] = {"Phys", "Rel"};         //addressing options
    JTextArea textArea;                                 //data window
    /**
     * Index into viewJCB_strings, which showMsg uses as its filter.
     */
    int viewstate = 0;                                  //which part showed (view mode)

    /**
     * Holds the last VIEWSIZ formatted frames, oldest first, and is filled by showMsg.
     */
    String viewstrs[];                        //data contents
    public final int VIEWSIZ = 10;

    public serialPortNode(tree_parent parent, String fullName) 
    {
	super(parent, fullName);
	app_parent = parent;
	contrs = new contrNode[0];
	viewstrs = new String[VIEWSIZ];

	nodeIcon = app_parent.loadImageIcon("brarovan/serport.gif");
	rightPane = new JPanel(new BorderLayout());
	JLabel titleLbl = 
	    new JLabel(("port: " +app_parent.portname),nodeIcon,JLabel.LEFT);
	
	rightPane.add(titleLbl,BorderLayout.NORTH);
	rightPane.add(buildCenterPane(),BorderLayout.CENTER);
	requestctr = 0;
    }

    public JPanel buildCenterPane()
	{
	    JPanel ret_panel, gr2;
	    ret_panel = new JPanel(new BorderLayout());
	    gr2 = new JPanel(new FlowLayout());
	
	    //select addressing mode
	    addrJcb = new JComboBox(addrJCB_strings);
	    addrJcb.addActionListener(this);
	    // Any mode other than physical is shown as Rel.
	    if (app_parent.default_dmod == denibData.AMOD_PHYS)
		addrJcb.setSelectedIndex(0);
	    else
		addrJcb.setSelectedIndex(1);
	    // Stays locked while polling runs: Stop enables it and Start or Rebuild locks it again, so
	    // the mode can change only while the thread is stopped.
	    addrJcb.setEnabled(false);
	    gr2.add(addrJcb);

	    //some buttons: start, stop...
	    startButt = new JButton("Start");
	    startButt.addActionListener(this);
	    gr2.add(startButt);
	    stopButt = new JButton("Stop");
	    stopButt.addActionListener(this);
	    gr2.add(stopButt);

	    rebuildButt = new JButton("Rebuild");
	    rebuildButt.addActionListener(this);
	    rebuildButt.setEnabled(false);
	    gr2.add(rebuildButt);	    

	    //view mode panel
	    gr2.add(new JLabel(" View:"));		
	    viewJcb = new JComboBox(viewJCB_strings);
	    viewJcb.addActionListener(this);
	    viewJcb.setSelectedIndex(viewstate);
	    gr2.add(viewJcb);
	
	    ret_panel.add(gr2, BorderLayout.NORTH);
	    textArea = new JTextArea();
	    ret_panel.add(textArea, BorderLayout.CENTER);
	    return ret_panel;
	}

    public JPanel getRightPane() { return rightPane; }

    public ImageIcon getNodeIcon(boolean selected, 
				 boolean expanded,
				 boolean leaf)
	{
	    return nodeIcon;
	}
    public denibData makeRequest()
	{
	    denibData retval = null;
	    // Discovery query: a controller Name request, sent as a broadcast under physical
	    // addressing and as a relative broadcast otherwise.
	    if (requestctr == 0)
		{ //ask for nr of controllers
		    retval = new denibData();
		    if (app_parent.default_dmod == denibData.AMOD_PHYS)
			retval.dmod = denibData.AMOD_BCST;
		    else
			{
			    retval.dmod = denibData.AMOD_RELB;
			    retval.dadr = 10;
			}
		    retval.dadr = 0;
		    retval.otyp = denibData.OTYP_CONTR;
		    retval.onbr = 0;
		    retval.code = denibData.CODE_Name;
		}
	    else {
		int nr = contrs.length;

		// The index is incremented before the wrap check, so with three controllers the order is
		// 1, 2, 0, 1 and so on; with no controllers, null is returned and nothing is shown.
		requestctr2++;

		if (nr != 0)
		    {
			if (requestctr2 >= nr)
			    requestctr2 = 0;

			retval = contrs[requestctr2].makeRequest();
		    }
	    }
	    requestctr ++;
	    // requestctr runs from 0 to 10, so one discovery query goes out every 11 calls.
	    if (requestctr > 10)
		requestctr = 0;

	    if (retval != null)
		{
		    // Encoded before showMsg, which prints the raw bytes.
		    retval.encode();
		    showMsg(false, retval);
		}

	    return retval;
	}

    public void handleResponse(denibData rsp)
	{
	    boolean fromController = false, isInitalQuery = false;

	    showMsg(true, rsp);

	    // A controller reply is a response addressed to 0, and its source address identifies the
	    // controller.
	    if ((!rsp.isREQ) && (rsp.dadr == 0))
		fromController = true;
	    if (rsp.otyp == denibData.OTYP_CONTR && rsp.code == denibData.CODE_Name)
		isInitalQuery = true;
	
	    if (fromController)
		{
		    int nr = contrs.length;
		    //check if we know him, then forward
		    for (int i=0; i<nr; i++)
			if (contrs[i].adr == rsp.sadr)
			    {
				// A Name reply from a known controller repeats a discovery answer and is dropped.
				if (isInitalQuery) //we got new answer, ignore it
				    return;
				else
				    {
					contrs[i].handleResponse(rsp); //else forward it
					return;
				    }
			    }

		    // A non-Name reply from an unknown controller is dropped. Only a Name reply creates a
		    // node, labeled with the source address, a colon and the name from the reply data.
		    if (isInitalQuery) //else setup new controller
			{
			    // Existing entries are copied into an array one slot longer, so they keep their
			    // indexes in the round robin and the new controller goes last.
			    contrNode contrs2[] = new contrNode[nr+1];
			    for (int i=0; i<nr; i++)
				contrs2[i] = contrs[i];
			    contrs = contrs2;
			    String fn = ""+rsp.sadr+": " + conv2str(rsp.data, rsp.datalen);
			    contrs[nr] = new contrNode(app_parent, fn, rsp.sadr, rsp.onbr);
			    this.addDnbNode(contrs[nr], true);
			}
		}
	    else
		{
		    System.out.println("Serial port got strange data:");
		    app_parent.printHexData(rsp.rawdata, rsp.rawdatalen);
		}		    
	}

    public void showMsg(boolean direction, denibData rsp)
	{ //direction:   true = input, false = output	    
	    String retval;

	    if (rsp == null) return;
	    // Filter by viewstate: 0 shows nothing, 1 shows all, 2 only error frames, 3 only outgoing
	    // frames and 4 only incoming frames.
	    switch(viewstate)
		{
		case 0:				    //show nothing
		    return;	
		case 1:				    //show all
		    break;	
		case 2: //error frames
		    if (rsp.code != denibData.CODE_Err) return; break;	
		case 3:				    //sent
		    if (direction) return; break;
		case 4:				    //received
		    if (!direction) return; break;
		}

	    /* write to window */
	    if (direction)
		retval = "<< ";
	    else
		retval = ">> ";
	
	    for (int i=0; i<rsp.rawdatalen; i++)
		retval += Integer.toHexString(rsp.rawdata[i])+" ";

	    retval += "\n  " + rsp.getMsgStr() + "\n";

	
	    // Only the newest frame is shown here; earlier frames stay in viewstrs.
	    if (textArea.isVisible())
		textArea.setText(retval);

	    //save in scrollpane buffer, shifting out the oldest when full
	    for (int i=0; i<VIEWSIZ; i++)
		{
		    // Until the buffer is full, the first empty slot takes the entry and setting i to
		    // VIEWSIZ ends the loop. Once the last slot is filled, each later call moves every
		    // entry down one and stores the new one last, dropping the entry at index 0.
		    if (viewstrs[i] == null)
			{
			    viewstrs[i] = retval;
			    i = VIEWSIZ;
			}
		    else if (i==(VIEWSIZ-1))
			viewstrs[i] = retval;
		    else if (viewstrs[VIEWSIZ-1] != null)
			viewstrs[i] = viewstrs[i+1];
		}
	}

    public void actionPerformed(ActionEvent e){
	Object src = e.getSource();
    
	if (src instanceof JButton)
	    {
		JButton jB = (JButton)src;
	    
		if (jB == startButt) {
		    // A thread is started only if none exists, so pressing Start again does not create a
		    // second one.
		    if (app_parent.requester == null) {
			app_parent.requester = new reqThread(app_parent);
			app_parent.requester.start();
		    }

		    //toggle buttons
		    rebuildButt.setEnabled(false);
		    addrJcb.setEnabled(false);
		}
		else if (jB == stopButt) {
		    if (app_parent.requester != null)
			{
			    app_parent.requester.stoppit();
			    app_parent.requester = null;
			}
		
		    //copy data from scrollpane buffer
		    textArea.setText("");
		    // Once polling has stopped, the buffered frames are printed oldest first.
		    for (int i=0; i<VIEWSIZ; i++)
			if (viewstrs[i] != null)
			    textArea.append(viewstrs[i]);

		    //toggle buttons
		    rebuildButt.setEnabled(true);
		    addrJcb.setEnabled(true);
		}
		else if (jB == rebuildButt)
		    { //stop old thread
			if (app_parent.requester != null)
			    {
				app_parent.requester.stoppit();
				app_parent.requester = null;
			    }
			// remove all old controllers
			contrs = new contrNode[0];
			// contrs and the tree children are cleared together. The model is then notified so the
			// JTree redraws, and the port node is selected again.
			removeAllChildren();
			app_parent.dnbTreeModel.nodeStructureChanged(this);
			app_parent.dnbTree.setSelectionPath(new TreePath(this.getPath()));

			// make them again
			requestctr = 0;
			// With requestctr back at 0, the new thread's first request is a discovery query,
			// which builds the controller list again.
			app_parent.requester = new reqThread(app_parent);
			app_parent.requester.start();

			//toggle buttons
			rebuildButt.setEnabled(false);				
			addrJcb.setEnabled(false);
		    }

	    }

	if (src instanceof JComboBox)
	    {
		JComboBox jcb = (JComboBox)src;
	    
		if (jcb == viewJcb)
		    viewstate = viewJcb.getSelectedIndex();

		if (jcb == addrJcb)
		    { // set defaults
			// Index 0 selects physical addressing and index 1 relative; makeRequest reads
			// default_dmod on its next discovery query.
			if (addrJcb.getSelectedIndex() == 0)
			    app_parent.default_dmod = denibData.AMOD_PHYS; //phys
			else 
			    app_parent.default_dmod = denibData.AMOD_RELP;  //relative
		    }
	    }
    }
}
