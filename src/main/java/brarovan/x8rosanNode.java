package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 *  x8rosanNode is a subclass of generalNode that shows the value 
 *  and unit of an 8ROSAN object.
 */
public class x8rosanNode extends generalNode {
  JPanel rightPane;
  tree_parent app_parent;
  JTextField valFld;
  JLabel sortLabel;
  public int adr, onbr, otyp;
  ImageIcon nodeIcon;
  groupNode gNode;

  /**
   * constructors that build the actual node.
   */
  public x8rosanNode(tree_parent tp, String s, int a, int o, groupNode gn) {
    this(tp, s, a, o);
    gNode = gn;
  }

  public x8rosanNode(tree_parent tp, String s, int a, int o) {
    super(tp, s);
    app_parent = tp;
    adr = a;
    onbr = o;
    otyp = denibData.OTYP_8ROSAN;  //!!! must follow comm spec!!

    gNode = null;

    // Set the nodeIcon image.
    nodeIcon = app_parent.loadImageIcon("brarovan/x8rosan.gif");

    // create the panel for the right side
    rightPane = new JPanel(new BorderLayout());

    // create the header label
    JLabel label = new JLabel("adr: "+adr+", 8ROSAN #"+onbr+" ,Name: "+s, nodeIcon, JLabel.LEFT);

    // add the label to the display panel
    rightPane.add(label, BorderLayout.NORTH);

    // add the rest of the display components
    // create a JPanel containing the name, the value field 
    // and the unit label
    JPanel cp = new JPanel(new FlowLayout());
    JLabel lbl=new JLabel(s);
    cp.add(lbl);
    valFld = new JTextField(5);
    cp.add(valFld);
    sortLabel=new JLabel("");
    cp.add(sortLabel);
    rightPane.add(cp,BorderLayout.CENTER);

  }  // end constructor x8rosanNode
  
   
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
    // Every poll is the same full status read, and this node never sends commands.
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

    // Only Read replies for this object type and number count. A Write reply or any other code is
    // reported as bad.
    if(dR.otyp==otyp&&dR.onbr==onbr&&dR.code==denibData.CODE_Read) idOk=true;
    

    if(!adrOk||!idOk) {
      System.out.println("8ROSAN:  bad response");
    }
    else {  // process the response

      // update the result text field
      double val=(double)dR.data[0]*(double)dR.data[1]/(double)dR.data[2]
	*Math.pow(10.0,dR.data[3]);
      // The value is data[0]*data[1]/data[2]*10^data[3], computed in doubles. For example,
      // {25,2,10,-1} gives 25*2/10*0.1 = 0.5. A data[2] of 0 gives Infinity or NaN instead of
      // throwing.
      valFld.setText(Double.toString(val));
      // data[4] selects the unit text shown beside the value.
      sortLabel.setText(dR.get8ROSANUnit(dR.data[4]));
      
    }  // end, process the response
  }

} // end class x8rosanNode
