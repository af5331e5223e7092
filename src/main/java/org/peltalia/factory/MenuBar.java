/*
 * Builds and maintains the Swing menu bar from flat parallel tables: Init walks itemKeys,
 * itemKind, itemEnabled and itemState with one running itemIndex, taking itemsPerMenu[m] entries
 * for menu m. Mode 0 creates the menus and records each item and separator in itemList, with its
 * itemState flag in itemStates; mode 1, used by Slang, only relabels them from a new bundle.
 * setState, setNewKeys and the undo, redo, export and save setters act on those recorded
 * components, so Init(0) must run first. Clicks reach Factory through newDoc, setActEd or acto.
 */
package org.peltalia.factory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.peltalia.factory.FxEdit.FxAct;
import org.peltalia.factory.FxEdit.FxEd;

public class MenuBar implements ActionListener
{
  int modAlt=InputEvent.ALT_MASK;
  int modCtrl=InputEvent.CTRL_MASK;
  int modShift=InputEvent.SHIFT_MASK;
  int menuCount=6;
  int pageCount=6;
  int activeCount=0;
  int savedMenus[];
  int spare,tmp,stateIndex,stateCount,level;
  int selectedMenu=0;
  int buttonCount=0;
  int itemIndex=0;
  /**
   * Each menu's share of the flat tables; the shares sum to 37, the length of itemKeys. The
   * Look&Feel and Windows menus take none and are filled later by addLook and addWin.
   */
  int itemsPerMenu[]={11,12,6,0,0,8};
  String menuKeys[]={"MFILE","MEDIT","MACTO","MLOOK","MWIND","MHELP"};
  String itemKeys[]={"NEW","EXMPL","EMPTY","OPEN","SAVE","SAVEAS","CLOSE","CLOSEA","EXPORT","EMPTY","EXIT","UNDO","REDO","EMPTY","CUT","COPY","PASTE","MARKALL","EMPTY","FIND","REPLACE","EMPTY","OPTIONS","IVALW","IVALD","EMPTY","DTDMAN","EMPTY","PREVIEW","REGI","STARTED","TUTORIAL","GUIDE","EMPTY","BUGS","EMPTY","ABOUT"};
  // item kind: 0 separator, 1 menu item, 2 "New" submenu, 3 help menu item, 4 examples submenu
  int itemKind[]={2,4,0,1,1,1,1,1,1,0,1,1,1,0,1,1,1,1,0,1,1,0,1,1,1,0,1,0,1,3,3,3,3,0,3,0,3};
  /**
   * 0 makes Init(0) create the item disabled; setState can still enable an item later when its
   * itemState is 1.
   */
  int itemEnabled[]={1,1,0,1,1,1,1,1,0,0,1,1,1,0,1,1,1,1,0,1,1,0,1,1,1,0,1,0,1,1,1,1,1,0,1,0,1};
  // 1 marks items that follow setState()
  int itemState[]={0,0,0,0,1,1,1,1,1,0,0,1,1,0,1,1,1,1,0,1,1,0,0,1,1,0,0,0,1,0,0,0,0,0,0,0,0};
                   // 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4
  Factory fac;
  Helper help;
  Property prop;
  Object source;
  Vector menuList,savedItems,itemList,itemStates;
  JMenuBar menubar;
  JMenu menu,winMenu,regMenu;
  JMenuItem menuitem,winItem,item,clickedItem,undoItem,redoItem,exportItem,saveItem,regItem;
  
  JCheckBoxMenuItem checkitem,lookCheck;
  ButtonGroup lookGroup;
  JMenuItem pop;
  JSeparator sep;
  JOptionPane jop;
  ResourceBundle rs;
  public KeyStroke kk;
  String command,text,winCmd,winLabel;
  Integer stateValue;
  Thread thread;
  public MenuBar(Factory f,ResourceBundle r,Helper h)
  {
    fac=f;
    rs=r;
    help=h;
    prop=fac.prop;
    jop=new JOptionPane();
    menubar=new JMenuBar();
    lookGroup=new ButtonGroup();
    menuList=new Vector();
    itemList=new Vector();
    itemStates=new Vector();
    savedItems=new Vector();
  } 
   public void Init(int mode)
   { try
     { itemIndex=0;
       buttonCount=0;
	   // Rewrites the File entries in place before the walk, so the change persists for later
	   // Init(1) calls: index 2 turns from a separator into OPEN, index 5 becomes a separator and
	   // index 10 becomes QUIT. Separators and items both take itemList slots, so the two-slot
	   // offset still holds.
	   if(mode==0 && prop.osy==3)
	   { itemKeys[2]="OPEN";
         itemKeys[3]="CLOSE";
         itemKeys[4]="CLOSEA";
         itemKeys[5]="EMPTY";
         itemKeys[6]="SAVE";
         itemKeys[7]="SAVEAS";
         itemKeys[10]="QUIT";
         itemKind[2]=1;
         itemKind[3]=1;
         itemKind[4]=1;
         itemKind[5]=0;
         itemKind[6]=1;
         itemKind[7]=1;
         itemKind[10]=1;
         itemEnabled[2]=1;
         itemEnabled[3]=1;
         itemEnabled[4]=1;
         itemEnabled[5]=0;
         itemEnabled[6]=1;
         itemEnabled[7]=1;
         itemEnabled[10]=1;
         itemState[2]=0;
         itemState[3]=1;
         itemState[4]=1;
         itemState[5]=0;
         itemState[6]=1;
         itemState[7]=1;
         itemState[10]=0;
	   }
      for(int m=0;m<menuCount;m++)
       { 
		 if(mode==0) 
		{ menu=new JMenu();
	      menuList.addElement(menu);
        } else menu=(JMenu)menuList.elementAt(m);
         menu.setText(rs.getString(menuKeys[m]));
       
       for(int e=0;e<itemsPerMenu[m]; e++)
        { 
		  // Fetched for every entry, but only kinds 1 and 3 in mode 0 use it; case 2 fetches the
		  // NEW stroke itself.
		  kk=prop.getKS(itemKeys[itemIndex]);
		  
          switch(itemKind[itemIndex])
          {
            case 0 : if(mode==0)
					  { sep=new JSeparator();
                        sep.setEnabled(false);
                        menu.add(sep);
			            itemList.addElement(sep);
			            itemStates.addElement(new Integer(itemState[itemIndex]));
					  }
             break;
            // The New and Examples submenus are not recorded in itemList, so later itemList
            // positions are two lower than their itemIndex. They are made once, in mode 0.
            case 2 : if(mode!=0) break;
                  // The four items are labelled prop.mtmp[1] to [4]; templ passes their commands
                  // "1" to "4" to fac.newDoc(1, command), and only the first gets the NEW
                  // accelerator.
                  pop=new JMenu(rs.getString("NEW"));
			  item=new JMenuItem(prop.mtmp[1]);
			  item.setActionCommand("1");
			  item.addActionListener(templ);
			      kk=prop.getKS("NEW");
			      if(kk!=null) item.setAccelerator(kk);
			  pop.add(item);
			  item=new JMenuItem(prop.mtmp[2]);
			  item.setActionCommand("2");
			  item.addActionListener(templ);
			  pop.add(item);
			  item=new JMenuItem(prop.mtmp[3]);
			  item.setActionCommand("3");
			  item.addActionListener(templ);
			  pop.add(item);
			  item=new JMenuItem(prop.mtmp[4]);
			  item.setActionCommand("4");
			  item.addActionListener(templ);
			  pop.add(item);
			  menu.add(pop);
			 break;
             
            case 4 : if(mode!=0) break;
                  pop=new JMenu(rs.getString("EXMPL"));
                  // Entries 1 to prop.mexmax of prop.mexp become items whose command is their
                  // index, e.g. "3" for mexp[3], passed on to fac.newDoc(2, command).
                  for(int z=1;z<prop.mexmax+1;z++)
                  { item=new JMenuItem(prop.mexp[z]);
			        item.setActionCommand(Integer.toString(z));
			        item.addActionListener(exampl);
			        pop.add(item);
                  }
			 menu.add(pop);
             break;
	        case 1 :
	        case 3 : if(mode==0)
			       { menuitem=new JMenuItem(rs.getString(itemKeys[itemIndex]));
				    if(itemKeys[itemIndex]=="EXPORT") exportItem=menuitem;
				    if(itemKeys[itemIndex]=="SAVE") saveItem=menuitem;
				    if(itemKeys[itemIndex]=="REGI") { regItem=menuitem;
                                                      regMenu=menu;
	                               }
				    menuitem.setActionCommand(itemKeys[itemIndex]);
					// Kind 1 items go to this class's actionPerformed and on to fac.acto.func;
					// kind 3 items go to helpMenu.
					if(itemKind[itemIndex]==1) menuitem.addActionListener(this);
		            else menuitem.addActionListener(helpMenu);
				    if(kk!=null) menuitem.setAccelerator(kk);
			
		            menu.add(menuitem);
			        itemList.addElement(menuitem);
			        itemStates.addElement(new Integer(itemState[itemIndex]));
				    if(itemEnabled[itemIndex]==0) menuitem.setEnabled(false);
                   } else
				   { menuitem=(JMenuItem)itemList.elementAt(itemIndex-2);
                     menuitem.setText(rs.getString(itemKeys[itemIndex]));
                   }
	             break;	          
		  }
            itemIndex++;
		  }		
           // A menu joins the bar only after all its entries are built, so a missing key in mode 0
           // leaves that menu off the bar.
           if(mode==0) menubar.add(menu);
          }
        } 
        catch(MissingResourceException e)
        {
          // The key is only printed: components made before the failure stay in menuList and
          // itemList, and later menus are never built or relabelled.
          pf(e.getKey());
        }
   }
   
   void SetMenu()
   { fac.setJMenuBar(menubar);
	 menubar.validate();
   }
   
   /**
    * Mode 1 skips the New and Examples submenus and the separators, and does not touch entries
    * added by addLook or addWin, so those keep their earlier text.
    */
   public void Slang(ResourceBundle r)
   { rs=r;
	 Init(1);
	 menubar.validate();	
   }

    ActionListener templ=new ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                      { source=e.getSource();
					    if(source instanceof JMenuItem)
					    { clickedItem=(JMenuItem)source; 
                          command=clickedItem.getActionCommand();
                          fac.newDoc(1,command);
					    }
                      }
		    };
			
	ActionListener exampl=new ActionListener()
	                    {
                      public void actionPerformed(ActionEvent e)
                      { source=e.getSource();
					    if(source instanceof JMenuItem)
					    { clickedItem=(JMenuItem)source; 
                          command=clickedItem.getActionCommand();
                          fac.newDoc(2,command);
					    }
                      }
		    };

    ActionListener windowMenu=new ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                      { JMenuItem item=(JMenuItem)e.getSource();
                        command=item.getText(); 
                        // drop the trailing modification marker from the window title
                        if(command.indexOf("*")>0) command=command.substring(0,command.length()-2);
					    fac.setActEd(command);
                      }
		    };	
		   	
    ActionListener helpMenu=new ActionListener()
					 { 
						public void actionPerformed(ActionEvent e)
						{
						JMenuItem item=(JMenuItem)e.getSource();
                        command=item.getActionCommand();
						
                        if(command=="BUGS")
                        {
						 // Yes marks fac busy, starts a thread running FxAct(fac,6,5) and logs to
						 // fac.listerr; No calls fac.tips.showTips(1); Cancel or closing the
						 // dialog does nothing.
						 int answer=JOptionPane.showConfirmDialog(null,fac.rss.getString("BUGTXT"),"",JOptionPane.YES_NO_CANCEL_OPTION);
                                        if(answer==JOptionPane.YES_OPTION)
                                        { fac.setBusy(fac);
                                          thread=new Thread(new FxAct(fac,6,5));
                                          thread.start();
                                          fac.listerr.AddItem("Opening Bug Reply Form in browser...");
                                        } else
                                        { if(answer==JOptionPane.NO_OPTION)
                                          { fac.tips.showTips(1);
                                          } 
                                        }
                        } else if(command=="REGI")
						        {
						         fac.acto.viewThing(17);
						        } else if(command=="GUIDE")
						        {
						         fac.acto.viewThing(19);
						        } else if(command=="TUTORIAL")
						        {
						         fac.acto.viewThing(18);
						        }
						        else fac.acto.func(e,command);   
						}
				     };

   public void setUndo(boolean state)
   {
    undoItem.setEnabled(state);
	undoItem.repaint();
   }
   
   public void setRedo(boolean state)
   {
	redoItem.setEnabled(state);
	redoItem.repaint();
   }
   
   /**
    * exportItem and saveItem are assigned only during Init(0), so these setters need that call
    * first.
    */
   public void setEx(boolean state)
   {
	 exportItem.setEnabled(state);
	 exportItem.validate();
	 exportItem.repaint();
   }
   
   public void setSv(boolean state)
   {
	 saveItem.setEnabled(state);
	 saveItem.validate();
	 saveItem.repaint();
   }

   /**
    * Removes the REGI item that Init(0) captured, from the menu that holds it; the boolean is not
    * read, so every call removes the item.
    */
   public void setReg(boolean state)
   {
	 regMenu.remove(regItem);
	 regMenu.repaint();	 
   }
	
   /**
    * Receives both the kind 1 items and the look-and-feel check boxes; the action command, an
    * itemKeys entry or a prop.mmos name, goes to fac.acto.func.
    */
   public void actionPerformed(ActionEvent e)
   {
		JMenuItem item=(JMenuItem)e.getSource();
              fac.acto.func(e,item.getActionCommand());
   }

   /**
    * Takes the first two components of the Edit menu (menuList element 1), which the default
    * tables make UNDO and REDO, and starts both disabled. setUndo and setRedo depend on this call,
    * because their fields stay null until it runs.
    */
   public void addUndoRedo()
  { winMenu=(JMenu)menuList.elementAt(1);
	undoItem=(JMenuItem)winMenu.getMenuComponent(0);
	redoItem=(JMenuItem)winMenu.getMenuComponent(1);
    setUndo(false);
	setRedo(false);
  } 
   
   public void setNewKeys()
   { for(int k=0;k<itemList.size();k++)
	{
	 // Separators share itemList and are skipped. Slot k maps to itemKeys[k+2] because the two
	 // submenus are not recorded, e.g. k=1 reads itemKeys[3]; the New submenu's own item is not
	 // refreshed.
	 if(!(itemList.elementAt(k) instanceof JMenuItem)) continue;
	 JMenuItem tmp=(JMenuItem)itemList.elementAt(k);
 	 kk=prop.getKS(itemKeys[k+2]);	
	 if(kk!=null) tmp.setAccelerator(kk);
	}
   }
     
   /**
    * Adds one check box per prop.mmos entry, labelled through rs and grouped in lookGroup so that
    * selecting one clears the others. A box starts selected only when fac.actUS is the same String
    * object as its entry.
    */
   public void addLook()
  { winMenu=(JMenu)menuList.elementAt(3);
     for(int c=0;c<prop.mmos.length;c++)
	{
	 text=rs.getString(prop.mmos[c]);
     checkitem=new JCheckBoxMenuItem(text);
     if(fac.actUS==prop.mmos[c]) checkitem.setSelected(true);
      checkitem.addActionListener(this);
      checkitem.setActionCommand(prop.mmos[c]);
     winMenu.add(checkitem);
     lookGroup.add(checkitem);
	}
  } 
  
 public void addWin(FxEd ed)
 { winMenu=(JMenu)menuList.elementAt(4);
 			winItem=new JMenuItem(ed.filename);
			winItem.addActionListener(windowMenu);
	winMenu.add(winItem);
	ed.saveMenu(winItem);
 }
 
 public void remWin(JMenuItem m)
 { winMenu=(JMenu)menuList.elementAt(4);
        // Walks from the last item down so a removal does not shift positions still to be visited;
        // matching is by reference, so items with the same title are told apart.
        for(int i=winMenu.getItemCount();i>0;i--)
	 { winItem=winMenu.getItem(i-1); 
	   if(m==winItem) winMenu.remove(winItem);
	 }
 }
  /**
   * Changes only slots whose itemStates value is 1: state 1 enables them and any other value
   * disables them. Separators all carry 0, so the cast meets only menu items; e.g. setState(1)
   * enables EXPORT (slot 6), which Init created disabled.
   */
  public void setState(int state)
   { stateCount=itemList.size();
     for(stateIndex=0;stateIndex<stateCount;stateIndex++)
	  { stateValue=(Integer)itemStates.elementAt(stateIndex);
	    level=stateValue.intValue();
	    if(level==1)
	    { item=(JMenuItem)itemList.elementAt(stateIndex);
		if(state==1) item.setEnabled(true);
	    else item.setEnabled(false);
	    }
	  }
   }
    
    public void pf(String m)
	{
	 System.out.println("Menu:"+m);
	}
}
