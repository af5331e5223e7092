/*
 * Gives toolbar buttons a rollover look and opens the template popup by writing borders and the
 * event source into fields of the ToolBar it was built with. Entering sets the raised border,
 * pressing or clicking the lowered one, and exiting or releasing the empty one; a disabled button
 * keeps its border. ToolBar.mo and ToolBar.bu are shared with ToolBar's own handlers, which
 * overwrite them too.
 */
package org.peltalia.factory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

final class RollListener extends MouseAdapter {
    
    RollListener(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void mouseClicked (MouseEvent e) {
		  toolBar.mo = e.getSource();
		  if (toolBar.mo instanceof JButton) {
			   toolBar.bu = (JButton)toolBar.mo;
			   if(toolBar.bu.isEnabled()) toolBar.bu.setBorder(toolBar.bl);
			   // Only the button whose command equals km (the NEW button that init builds) opens
			   // the template menu, placed at the pointer in that button's coordinates.
			   if(toolBar.bu.getActionCommand().equals(toolBar.km)) {
				    toolBar.pop.show(toolBar.bk,e.getX(),e.getY());
				   }
			 }
		 }
	
	public void mouseEntered (MouseEvent e) {
		  toolBar.mo = e.getSource();
		  if (toolBar.mo instanceof JButton) {
			   toolBar.bu = (JButton)toolBar.mo;
		if(toolBar.bu.isEnabled()) toolBar.bu.setBorder(toolBar.br);
		 }
	 }
	
	public void mouseExited (MouseEvent e) {
		  toolBar.mo = e.getSource();
		  if (toolBar.mo instanceof JButton) {
			   toolBar.bu = (JButton)toolBar.mo;
		if(toolBar.bu.isEnabled()) toolBar.bu.setBorder(toolBar.be);
		 }
	 }
	
	public void mouseMoved (MouseEvent e) {
	 }
	
	
	public void mousePressed (MouseEvent e) {
		  toolBar.mo = e.getSource();
		  if (toolBar.mo instanceof JButton) {
			   toolBar.bu = (JButton)toolBar.mo;
		if(toolBar.bu.isEnabled())  toolBar.bu.setBorder(toolBar.bl);
	   if(toolBar.bu.getActionCommand().equals(toolBar.km)) { 
		toolBar.pop.show(toolBar.bk,e.getX(),e.getY());
	   }
		 }
	 }
	public void mouseReleased (MouseEvent e) {
		  toolBar.mo = e.getSource();
		  if (toolBar.mo instanceof JButton) {
			   toolBar.bu = (JButton)toolBar.mo;
			   if(toolBar.bu.isEnabled())  toolBar.bu.setBorder(toolBar.be);
			  	 }
		 }
	
	private final ToolBar toolBar;
}
