/*
 * Lists the frame I/O, output-state, icon, placeholder-panel and hex-dump services to which
 * tree_parent forwards every call.
 */
package brarovan;

import wellano.frameData;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface tree_owner
{
    public frameData readFrame(frameData f);
    public void writeFrame(frameData f);
    public boolean outputFinished();
    public ImageIcon loadImageIcon(String path);
    public JPanel getDummy(Dimension d);
    public void printHexData(int data[], int len);
}
