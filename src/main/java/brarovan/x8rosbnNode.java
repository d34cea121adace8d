package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 *  x8rosbnNode is a subclass of generalNode that shows the value 
 *  of an 8ROSBN object in decimal and hex.
 */
public class x8rosbnNode extends generalNode {
  JPanel rightPane;
  tree_parent app_parent;
  JTextField valFld;
  public int adr, onbr, otyp;
  ImageIcon nodeIcon;
  groupNode gNode;

  /**
   * constructors that build the actual node.
   */
  public x8rosbnNode(tree_parent tp, String s, int a, int o, groupNode gn) {
    this(tp, s, a, o);
    gNode = gn;
  }

  public x8rosbnNode(tree_parent tp, String s, int a, int o) {
    super(tp, s);
    app_parent = tp;
    adr = a;
    onbr = o;
    otyp = denibData.OTYP_8ROSBN;  //!!! must follow comm spec!!

    gNode = null;

    // Set the nodeIcon image.
    nodeIcon = app_parent.loadImageIcon("brarovan/x8rosbn.gif");

    // create the panel for the right side
    rightPane = new JPanel(new BorderLayout());

    // create the header label
    JLabel label = new JLabel("adr: "+adr+", 8ROSBN #"+onbr+" ,Name: "+s, nodeIcon, JLabel.LEFT);

    // add the label to the display panel
    rightPane.add(label, BorderLayout.NORTH);

    // add the rest of the display components
    // create a JPanel containing the name and the value field
    JPanel cp = new JPanel(new FlowLayout());
    JLabel lbl=new JLabel(s);
    cp.add(lbl);
    valFld = new JTextField(20);
    cp.add(valFld);
    rightPane.add(cp,BorderLayout.CENTER);

  }  // end constructor x8rosbnNode
  
   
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
   * makeRequest does an enquiry for a status message.
   */
  public denibData makeRequest() 
  {
    denibData cR = new denibData();  //prepare an enquiry
    cR.hpnr = app_parent.prot_level;
    cR.dmod = app_parent.default_dmod;
    cR.dadr = adr;
    cR.otyp = otyp;
    cR.onbr = onbr;
    // Every poll is the same read, and the value comes back in data[0].
    cR.code=denibData.CODE_Read;  // return all info

    // notify the group this node belongs to of our request
    if(gNode!=null)
      gNode.wrapGroupRequest(cR);

    return(cR);
  }

  /**
   * handleResponse decodes a response and updates the display.
   */
  public void handleResponse(denibData dR) {

    boolean adrOk=false, idOk=false;

    // A reply is accepted only if it has a destination address of 0; the sender address is not
    // compared.
    if(!dR.isREQ&&dR.dadr==0) adrOk=true;

    // Only Read replies for this object type and number count. Any other code is reported as bad.
    if(dR.otyp==otyp&&dR.onbr==onbr&&dR.code==denibData.CODE_Read) idOk=true;
    

    if(!adrOk||!idOk) {
      System.out.println("8ROSBN:  bad response");
    }
    else {  // process the response

      // update the result text field
      int intval=dR.data[0];
      StringBuffer sb=new StringBuffer();
      // Only the low byte is shown in hex, high nibble first. Adding 55 maps 10 to 15 onto 'A' to
      // 'F', and adding 48 maps 0 to 9 onto '0' to '9'.
      char tmp=(char)((intval&0xf0)/16);
      if(tmp>9) tmp+=55;
      else tmp+=48;
      sb.append(tmp);
      tmp=(char)(intval&0x0f);
      if(tmp>9) tmp+=55;
      else tmp+=48;
      sb.append(tmp);
      // Decimal shows the whole int but hex only its low byte. For example, 300 shows as
      // "300(dec), 2C(hex)" and 171 as "171(dec), AB(hex)".
      valFld.setText(""+intval+"(dec), "+sb+"(hex)");
      
    }  // end, process the response
  }

} // end class x8rosbnNode
