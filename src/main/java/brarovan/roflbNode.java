/*
 * Shows one ROFLB object as a tree node whose right pane holds three columns of eight checkboxes
 * (A alarm mask, B alarm mask, active) and a column of bit names, where row i stands for bit i
 * counted from the least significant bit. A polling caller takes requests from makeRequest and
 * passes replies to handleResponse. Read replies fill the checkboxes and Name replies fill one
 * bit's label. The alarm level is recomputed from the stored bits after every reply. The counter
 * rqctr is the state the two methods share, and it decides which request goes out next.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class roflbNode extends generalNode {
    JPanel rightPane;
    tree_parent app_parent;
    public int adr, onbr, otyp;
    ImageIcon nodeIcon;
    JTable valTable;
    JCheckBox aMasks[], bMasks[], act[];
    int amask, bmask, val;
    JLabel bitNames[];
    int rqctr;

    groupNode gNode;

    /* first ctor used if group */
    public roflbNode(tree_parent parent, String fullName, int adr, int onbr, groupNode gr)
	{
	    // Must come first, and the delegated constructor sets gNode to null, so the group is
	    // stored only after that call returns.
	    this(parent, fullName, adr, onbr);
	    gNode = gr;
	}

    public roflbNode(tree_parent parent, String fullName, int adr, int onbr)
	{
	    super(parent, fullName);

	    app_parent = parent;
	    this.adr = adr;
	    this.onbr = onbr;
	    otyp = denibData.OTYP_ROFLB;

	    aMasks = new JCheckBox[8];
	    bMasks = new JCheckBox[8];
	    act = new JCheckBox[8];
	    bitNames = new JLabel[8];

	    gNode = null;

	    nodeIcon = app_parent.loadImageIcon("brarovan/roflb.gif");

	    rightPane = new JPanel(new BorderLayout());
	    JLabel titleLbl = 
		new JLabel(("adr: " +adr+ ", ROFLB #" + onbr +" ,Name: " +fullName),nodeIcon,JLabel.LEFT);
	    rightPane.add(titleLbl,BorderLayout.NORTH);
	    rightPane.add(buildCenterPane(),BorderLayout.CENTER);
	    rqctr = 0;
	}

    public JPanel buildCenterPane()
	{
	    JPanel retval, panel;
	    retval = new JPanel(new GridLayout(9,1));
	    retval.add(new JLabel("A alarm mask"));
	    for (int i=0; i<8; i++) {
		aMasks[i] = new JCheckBox("",false);
		retval.add(aMasks[i]);
	    }
	    panel = new JPanel(new GridLayout(9,1));
	    panel.add(new JLabel("B alarm mask"));
	    for (int i=0; i<8; i++) {
		bMasks[i] = new JCheckBox("",false);
		panel.add(bMasks[i]);
	    }
	    JPanel panel1 = new JPanel(new GridLayout(9,1));
	    panel1.add(new JLabel("Active"));
	    for (int i=0; i<8; i++) {
		act[i] = new JCheckBox("",false);
		panel1.add(act[i]);
	    }
	    JPanel panel2 = new JPanel(new GridLayout(9,1));
	    panel2.add(new JLabel("name"));
	    for (int i=0; i<8; i++) {
		bitNames[i] = new JLabel("");
		panel2.add(bitNames[i]);
	    }
	    	    
	    JPanel p4 = new JPanel(new GridLayout(1,4));
	    p4.add(retval);
	    p4.add(panel);
	    p4.add(panel1);
	    p4.add(panel2);
	    return p4;
	}

    public ImageIcon getNodeIcon(boolean selected, 
				 boolean expanded,
				 boolean leaf)
	{
	    return nodeIcon;
	}

    public JPanel getRightPane() { return rightPane; }

    public denibData makeRequest()
	{
	    denibData retval = new denibData();

	    // prot_level from the shared tree_parent is sent as hpnr.
	    retval.hpnr = app_parent.prot_level;
	    retval.dmod = app_parent.default_dmod;
	    retval.dadr = adr;
	    retval.otyp = otyp;
	    retval.onbr = onbr;

	    // When rqctr is 1 to 8, the request asks for the name of bit rqctr-1; for example, rqctr 3
	    // sends mask 1<<2 = 4. Every other value sends a plain Read.
	    if (rqctr != 0 && rqctr <= 8) {
		// ask for the name of one bit
		retval.data[0] = 1 << (rqctr - 1);
		retval.datalen = 1;
		retval.code = denibData.CODE_Name;
	    }
	    else
		retval.code = denibData.CODE_Read;
	    // The compare uses the value before the increment, so 101 still passes and resets the
	    // counter; values 0 to 101 form a cycle of 102 requests, eight of them name requests.
	    if (rqctr++ > 100)
		rqctr = 0;

	    /* check if groupleader, then proc */
	    if (gNode != null)
		gNode.wrapGroupRequest(retval);

	    return retval;
	}

    public void handleResponse(denibData rsp)
	{
	    int msk;

	    // A reply is accepted only if it is a response whose source address, object type and
	    // object number all match this node.
	    if (rsp.isREQ ||
		rsp.sadr != adr ||
		rsp.otyp != otyp ||
		rsp.onbr != onbr)
			System.out.println("ROFLB:  bad response");
	    else	
		{

		    if (rsp.code == denibData.CODE_Read) { // if they returned active flags
			// Read reply layout: data[0] holds the active bits, data[1] the A mask and data[2] the
			// B mask; they are kept in fields for the alarm level below.
			val = rsp.data[0];
			amask = rsp.data[1];
			bmask = rsp.data[2];
			msk = 1;
			for (int i=0; i<8; i++)
			    {
				if ((msk &val)!= 0)
				    act[i].setSelected(true);
				else 
				    act[i].setSelected(false);
    
				if ((msk & amask) != 0) 
				    aMasks[i].setSelected(true);
				else 
				    aMasks[i].setSelected(false);

				if ((msk & bmask) != 0)
				    bMasks[i].setSelected(true);
				else
				    bMasks[i].setSelected(false);
				msk <<= 1;
			    }
		    }


		    if (rsp.code == denibData.CODE_Name && rsp.datalen > 1) //ROFLB name
			{

			    msk = 1;
			    int ind = 0;
			    // Finds the lowest set bit of the mask to get the label index; for example,
			    // data[0] = 4 gives ind 2.
			    while ((msk & rsp.data[0]) == 0)      //determine number by mask
				{
				    msk <<= 1;
				    ind ++;
				}
			    if (ind >= 0 && ind < 8) //append the rest of strings to name field
				{
				    String blN = conv2str(rsp.data, rsp.datalen);
				    bitNames[ind].setText(blN.substring(1));
				}
			}
		}
	    //set new alarm level
	    if ((val&amask) != 0)
		msk = 2;
	    else if ((val&bmask) != 0)
		msk = 1;
	    else msk = 0;

	    // The level uses the stored val and masks, so it is recomputed even after a rejected
	    // reply. It is 2 if an active bit is in the A mask, else 1 if one is in the B mask, else
	    // 0. For example, val 5 with amask 4 gives 2. setAlarmLvl is called only when the level
	    // changes.
	    if (msk != alarmLvl)
		setAlarmLvl(msk);
	}
}
