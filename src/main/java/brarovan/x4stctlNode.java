package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

/** 
 *  x4stctlNode is a subclass of generalNode that shows and sets 
 *  the state of a 4STCTL object.
 */
public class x4stctlNode extends generalNode implements ActionListener {
  JPanel rightPane;
  tree_parent app_parent;
  public int adr, onbr, otyp;
  ImageIcon nodeIcon;
  JTable valTable;
  JRadioButton act[];
  JLabel statNames[];
  int rqctr;
  denibData cmd;
  groupNode gNode;

  /**
   * constructors that build the actual node.
   */
  public x4stctlNode(tree_parent tp, String s, int a, int o, groupNode gn) {
    this(tp, s, a, o);
    gNode = gn;
  }

  public x4stctlNode(tree_parent tp, String s, int a, int o) {
    super(tp, s);
    app_parent = tp;
    adr = a;
    onbr = o;
    otyp = denibData.OTYP_4STCTL;  //!!! must follow comm spec!!
    // Both arrays must exist before buildCenterPane fills them; it also sets the index range 0 to
    // 3 used everywhere below.
    act = new JRadioButton[4];
    statNames = new JLabel[4];
    cmd = null;
    gNode = null;

    // Set the nodeIcon image.
    nodeIcon = app_parent.loadImageIcon("brarovan/x4stctl.gif");

    // create the panel for the right side
    rightPane = new JPanel(new BorderLayout());

    // create the header label
    JLabel label = new JLabel("adr: "+adr+", 4STCTL #"+onbr+", Name: "+s, nodeIcon, JLabel.LEFT);

    // add the label to the display panel
    rightPane.add(label, BorderLayout.NORTH);

    // add the rest of the display components
    JPanel cPane = buildCenterPane();
    rightPane.add(cPane,BorderLayout.CENTER);

    // initialise enquiry loop to '0'
    rqctr = 0;
  }  // end constructor x4stctlNode
  
  public JPanel buildCenterPane() {
    // create a JPanel containing state buttons and state names
    JPanel cp = new JPanel(new GridLayout(5,1));
    JLabel lbl=new JLabel("State");
    cp.add(lbl);
    for (int r=0;r<4;r++) {
      act[r] = new JRadioButton("",false);
      act[r].addActionListener(this);
      cp.add(act[r]);
    }
    JPanel cp2 = new JPanel(new GridLayout(5,1));
    lbl=new JLabel("Name");
    cp2.add(lbl);
    for (int r=0;r<4;r++) {
      statNames[r] = new JLabel("");
      cp2.add(statNames[r]);
    }
    JPanel cp3 = new JPanel(new GridLayout(1,2));
    cp3.add(cp);
    cp3.add(cp2);
    return cp3;
  }
   
  public ImageIcon getNodeIcon(boolean selected, boolean expanded, boolean leaf)
  {
    return nodeIcon;
  }

  /** getRightPane() 
   *  returns a reference to the JPanel for the right side of the screen 
   */
  public JPanel getRightPane() {
    return rightPane;
  }

  /**
   * makeRequest sends a pending command, or else an enquiry for the
   * status or one of the state names.
   */
  public denibData makeRequest() 
  {
    denibData cR=null;
    // A queued command takes priority over enquiries and is sent only once. It does not advance
    // the enquiry counter.
    if(cmd!=null) {
      cR=cmd;
      cmd=null;
    }
    else {
      cR = new denibData();  //prepare an enquiry
      cR.hpnr = app_parent.prot_level;
      cR.dmod = app_parent.default_dmod;
      cR.dadr = adr;
      cR.otyp = otyp;
      cR.onbr = onbr;
      // Enquiry cycle: count 0 and counts 5 to 101 ask for status, and counts 1 to 4 ask for the
      // names of states 0 to 3. The names are therefore refreshed once every 102 enquiries.
      if(rqctr==0||rqctr>4)
        {
          cR.code=denibData.CODE_Read;
        }
      else 
        {
          if(rqctr<=4) {
            cR.data[0]=rqctr-1;
            cR.datalen=1;
            cR.code=denibData.CODE_Name;
          };
        }
      rqctr++;
      // Wrapping after 101 restarts the cycle with a status read, followed by the four names.
      if(rqctr>101) rqctr=0;
    }
    // Group wrapping applies to commands and enquiries alike.
    if(gNode!=null)
      gNode.wrapGroupRequest(cR);
    return(cR);
  }

  /**
   * handleResponse decodes a response and updates the display.
   */
  public void handleResponse(denibData dR) {

    // A reply must come from this node's address and match its object type and number. Requests
    // are rejected.
    if(dR.isREQ||dR.sadr!=adr||dR.otyp!=otyp||dR.onbr!=onbr) {
      System.out.println("4STCTL:  bad response");
    }
    else {  // process the response

      // Read and Write replies carry the active state in data[0]. A value outside 0 to 3 leaves
      // every button unchanged; otherwise exactly that button is selected.
      if(dR.code==denibData.CODE_Read||dR.code==denibData.CODE_Write) {
        // general status information;  update actstat fields
        if(dR.data[0]>=0&&dR.data[0]<4)
	  for (int i=0; i<4;i++) {
            if (i==dR.data[0]) 
	      act[i].setSelected(true);
            else 
	      act[i].setSelected(false);
          }
      } 
      // A name reply needs data beyond the index byte, and an index outside 0 to 3 is ignored. The
      // first character of the converted text is dropped before display.
      if(dR.code==denibData.CODE_Name) {
        // statnames for actstat fields
        if(dR.datalen>1&&dR.data[0]>=0&&dR.data[0]<4) {
          String str=conv2str(dR.data,dR.datalen);
          statNames[dR.data[0]].setText(str.substring(1));
        }
      }
    }  // end, process the response
  }
  public void actionPerformed(ActionEvent ae) {
    denibData cR;
    Object source = ae.getSource();
    
    for(int i=0; i<4;i++) {
      // The last click before the next makeRequest wins, and an unsent command is overwritten. The
      // buttons are not grouped, so the next Read or Write reply sets the selection.
      if(source==act[i]) {
        cR = new denibData();  //prepare a command
        cR.hpnr = app_parent.prot_level;
        cR.dmod = app_parent.default_dmod;
        cR.dadr = adr;
        cR.otyp = otyp;
        cR.onbr = onbr;
        cR.code = denibData.CODE_Write;
        cR.data[0] = i;
        cR.datalen=1;
        cmd=cR;
      }
    } // end ACT[] action
  } // end actionPerformed
} // end class x4stctlNode
