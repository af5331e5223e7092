package org.peltalia.factory.Frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.peltalia.factory.Factory;
import org.peltalia.factory.Property;

/**
 * This {@link JFrame} panel provides access to all settings that can be controlled by the user<br>
 * All changes are only actually applied when the user presses the Ok button<br>
 */
public class OptFm extends JFrame implements ActionListener {

	/* Panel references */
	JPanel jpp;

	/* tabulated panels container */
	JTabbedPane tab;

	/* Panels array */
	JPanel[] jpan;

	/* text edit references */
	JTextField jt, jt2, jtp1 = null, jtp2 = null, kta;

	/* label references */
	JLabel jl, jl1, jl2, jla, jlaa, jlp1 = null, jlp2 = null;

	/* color preview label */
	MyLabel jtl;

	/* JCheckbox references */
	JCheckBox jc, jc2, jcpan, ck1, ck2;

	/* JColorChooser references */
	JColorChooser jcol;

	/* JComboBox references */
	JComboBox jcb, jcm, jcm2, jcma;

	/* JButton references */
	JButton jb, jbb, jok = null, jca = null;

	/* key list component */
	JList jli;

	/* misc. purpose color references */
	Color cc, c2;

	/* resource list */
	ResourceBundle rs;

	/* enumerations */
	Enumeration en;

	/* More misc. purpose string references */
	String nm, title, ssr, vr, ss, sh, cksh = "";

	/* references for the keyboard listbox */
	DefaultListModel dlm;

	Image im;

	Vector vb, vku;

	Container cp;

	Object mo;

	Rectangle rec;

	boolean pb;

	KeyStroke ks, kk;

	int q, i, k, s, sk, ssi, ossmax = 0, tt, xx, var, tb, tc[], sp, bc =
			0, oldUI, ex = 5, ex2 = 15;

	public int keyRun = 0, cancel = 0;

	// option struct for key/value options mode
	public ostruct[] oss;

	public ostruct ost;

	// VALUES
	public String[] fsiz = { "9", "10", "11", "12", "13", "14", "15", "16",
			"17", "18", "19", "20" };

	public String[] asav = { "5", "10", "15", "20", "25", "30" };

	/* keyboard state */
	int e, mod, actli, ki;

	/* local access handles */
	Factory fac;

	OptFm opt;

	Property prop;

	final int maxpan = 4;

	// INTERNAL CLASSES
	// option class "ostruct"
	public class ostruct {
		String name;

		int type; // property reference indice

		int tab; // number tabulated panel

		int spe; // kind of option: below 3 - check or text, 3 - color,
					// 4 - font combo, 5 - size combo, 6 - proxy text,
					// 7 - auto save, 11 - key list, 12 - text with button

		public ostruct(String name, int type, int tab, int spe) {
			this.name = name;
			this.type = type;
			this.tab = tab;
			this.spe = spe;
		}
	}

	/*
	 * internal class - handles frame window events
	 */
	public static class WHandler extends WindowAdapter {
		private final OptFm outer;

		public WHandler(OptFm outer) {
			this.outer = outer;
		}

		/**
		 * Closing or iconifying the frame runs neither the Ok nor the Cancel logic.
		 */
		@Override
		public void windowClosing(WindowEvent ev) {
		}

		@Override
		public void windowIconified(WindowEvent ev) {
		}
	}

	public Color Dcol(String title) {
		return JColorChooser.showDialog(cp, title, Color.gray);
	}

	public class MyKList implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			actli = jli.getSelectedIndex();
			// actli indexes vku, which lines up with the list rows.
			sh = (String) vku.elementAt(actli);
			keyCheck(sh);
		}
	}

	ItemListener itm1 = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			mo = e.getItem();
			// eval behind checkbox item change
			if (mo instanceof JCheckBox) {
				jc2 = (JCheckBox) mo;
				ss = jc2.getActionCommand();
				ssi = Integer.parseInt(ss);

				// option switched OFF
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					prop.cbsav[ssi] = 0;
					if (ssi == prop.proxy)
						proxyCheck();
					if (ssi == prop.docas)
						autosCheck();
					if (ssi == 20)
						mozzy();
				} else if (e.getStateChange() == ItemEvent.SELECTED) {
					// ... ON
					prop.cbsav[ssi] = 1;
					if (ssi == prop.proxy)
						proxyCheck();
					if (ssi == prop.docas) {
						autosCheck();
						// autosCheck has already run while the value was 1, and it only needs a
						// non-zero value to enable the period combo; the stored period is then
						// the one the combo shows.
						prop.cbsav[ssi] = Integer.parseInt((String) jcma.getSelectedItem());
					}
					if (ssi == 20)
						mozzy();
				}
			}
		}
	};

	ItemListener itm2 = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			mo = e.getItem();
			jc2 = (JCheckBox) mo;
			ss = jc2.getActionCommand();
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				if (ss == "CTRL")
					mod = mod & ~InputEvent.CTRL_MASK;
				if (ss == "ALT")
					mod = mod & ~(InputEvent.ALT_MASK);
			} else if (e.getStateChange() == ItemEvent.SELECTED) {
				if (ss == "CTRL")
					mod = mod | InputEvent.CTRL_MASK;
				if (ss == "ALT")
					mod = mod | (InputEvent.ALT_MASK);
			}
			// The entry keeps its own key; a key pressed for another entry, or one not taken,
			// is not stored with the new mask.
			kk = prop.getKS(sh);
			if (kk != null) {
				ki = kk.getKeyCode();
				cksh = prop.getKN(sh);
			}
			savKey();
		}
	};

	/*
	 * itemstate listener for all combobox objects
	 */
	ItemListener ilis = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			mo = e.getSource();
			if (mo instanceof JComboBox) {
				jcb = (JComboBox) mo;
				ss = jcb.getActionCommand();
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// font size
					if (ss.equals("size")) {
						ss = (String) e.getItem();
						prop.cbsav[prop.fonth] = Integer.parseInt(ss);
					}
					// system font name
					if (ss.equals("kind")) {
						i = jcb.getSelectedIndex();
						ss = prop.mfon[i];
						prop.stsav[prop.fontn] = ss;
					}
					// auto save period
					if (ss.equals("auto")) {
						ss = (String) e.getItem();
						pf(ss);
						// The combo is editable, so typed text is parsed here; non-numeric text
						// makes parseInt throw and leaves cbsav[docas] unchanged.
						i = Integer.parseInt(ss);
						pf(Integer.toString(i));
						prop.cbsav[prop.docas] = i;
					}
				}
			}
		}
	};
	// store proxy settings whenever a proxy field changes
	DocumentListener proxLi = new DocumentListener() {

		public void changedUpdate(DocumentEvent e) {
		}

		// Every insert or removal stores both proxy fields; changedUpdate reports only attribute
		// changes.
		public void insertUpdate(DocumentEvent e) {
			setPP();
		}

		public void removeUpdate(DocumentEvent e) {
			setPP();
		}
	};

	KeyListener keyLi = new KeyListener() {
		public void keyPressed(KeyEvent ke) {
			ki = ke.getKeyCode();
			// While keyCheck is loading an entry, key presses are swallowed so they cannot
			// overwrite the keystroke being displayed.
			if (keyRun == 1) { // key Change in progress?
				ke.consume();
				return;
			}
			// End and Backspace are never assigned as keys.
			if (ki == KeyEvent.VK_END || ki == KeyEvent.VK_BACK_SPACE) {
				ke.consume();
				return;
			}
			cksh = KeyEvent.getKeyText(ki);
			// Only key names of up to three characters are taken, e.g. "A" or "F5"; a longer name
			// such as "Shift" leaves the field and stored key unchanged.
			if (cksh != null && cksh.length() <= 3) {
				kta.setText(cksh);
				savKey();
				return;
			}
		}

		public void keyTyped(KeyEvent ke) {
			// Typed characters are consumed so the field shows only the key name set by
			// keyPressed.
			ke.consume(); // only key presses are handled, above
		}

		public void keyReleased(KeyEvent arg0) {
		}
	};

	// construct a options tab frame
	public OptFm(int start, Factory f) {
		super();
		cp = this.getContentPane();
		fac = f;
		rs = fac.rss;
		prop = fac.prop;
		opt = this;
		// Capacity is 40, and only the first ossmax entries are read; null slots are skipped.
		oss = new ostruct[40];
		tc = new int[8];
		jcol = new JColorChooser();
		vb = new Vector();// maintains all buttons， we want to change their UI
							// to a bigger format on demand
		jpp = new JPanel(false);
		sk = 0;

		// CREATE existing OPTION STRUCTURE
		// String = name, int = property indice, int=number tabulated panel
		// (counted from "1"), int = kind of option (see ostruct)
		ossmax = 19;

		// Tabs are counted from 1: jpan is indexed by tab - 1, so tab must be 1 to 4, while tc is
		// indexed by tab directly.
		this.oss[0] = new ostruct("Show Peltalia Panel in Browser", 20, 1, 0);
		this.oss[1] = new ostruct("Open empty template at startup", 2, 1, 0);
		this.oss[2] = new ostruct("Load last open files at startup", 3, 1, 0);
		this.oss[3] = new ostruct("Editor tabs at top", 14, 1, 0);
		this.oss[4] = new ostruct("Foreground Color", 5, 2, 3);
		this.oss[5] = new ostruct("Background Color", 6, 2, 3);
		this.oss[6] = new ostruct("Marked Text Color", 8, 2, 3);
		this.oss[7] = new ostruct("Cursor Color", 4, 2, 3);
		this.oss[8] = new ostruct("Font Name", 37, 2, 4);
		this.oss[9] = new ostruct("Font Size", 9, 2, 5);
		this.oss[10] = new ostruct("Font Bold", 10, 2, 0);
		this.oss[11] = new ostruct("Check for external document changes", 11, 1,
				0);
		this.oss[12] = new ostruct("Use original EOL characters", 13, 1, 0);
		this.oss[13] = new ostruct("Automatic backup every", 12, 1, 7);
		this.oss[14] = new ostruct("Check validity on export", 22, 1, 0);
		this.oss[15] = new ostruct("Activate Proxy", 23, 4, 0);
		this.oss[16] = new ostruct("Proxy Name", 32, 4, 6);
		this.oss[17] = new ostruct("Proxy Port", 33, 4, 6);
		this.oss[18] = new ostruct("Key", 1, 3, 11);

		setResizable(false);
		this.setTitle(rs.getString("OPTFM"));
		this.setLocation(200, 100);
		this.setSize(400, 300);
		this.addWindowListener(new WHandler(this));
		cp.setLayout(null);

		init(0);
	}

	public void actionPerformed(ActionEvent e) {
		mo = e.getSource();
	}

	public void autosCheck() {
		// if autosave == false switch comboboxchoices off
		if (prop.cbsav[prop.docas] == 0) {
			jcma.setEnabled(false);
			jlaa.setEnabled(false);
		} else {
			jcma.setEnabled(true);
			jlaa.setEnabled(true);
		}
	}

	// resize buttons for the current UI and update the component tree
	public void changeUI() {
		rs = fac.rss;
		q = 0;
		if (oldUI != fac.actUI) {

			// Buttons change only when crossing between UI numbers up to 2 and above 2: they grow
			// by ex2 and move up by ex. For example, a 20-high button at y 70 becomes y 65 with
			// height 35, and the reverse undoes it.
			for (i = 0; i < vb.size(); i++) {
				jbb = (JButton) vb.elementAt(i);
				rec = jbb.getBounds();
				if (fac.actUI > 2 && oldUI < 3) {
					jbb.setBounds(rec.x, rec.y - ex, rec.width, rec.height
							+ ex2);
					q = 2;
				} else if (oldUI > 2 && fac.actUI < 3) {
					jbb.setBounds(rec.x, rec.y + ex, rec.width, rec.height
							- ex2);
					q = 1;
				}
				rec = null;
			}
			oldUI = fac.actUI;
		}
		SwingUtilities.updateComponentTreeUI(this);
	}

	public void fillKey() {
		if (dlm.getSize() > 0)
			dlm.clear();
		String ks;
		// vku is kept parallel to the list model, and "N/A" keeps the indexes aligned when an
		// entry has no keystroke.
		for (int s = 0; s < prop.keynami; s++) {
			ks = prop.keynam[s];
			this.ks = prop.getKS(ks);
			dlm.addElement(rs.getString(ks));

			if (this.ks != null) {
				vku.addElement(ks);
			} else {
				vku.addElement("N/A");
			}
		}
	}

	// create the GUI
	public void init(int which) {
		// init(1) rebuilds the whole frame, so the button list, row counters and content pane are
		// reset first.
		if (which == 1) {
			vb = new Vector();
			jpp = new JPanel(false);
			tb = 0;
			tc = new int[8];
			jtp1 = null;
			jlp1 = null;
			cp.removeAll();
		}
		jpan = new JPanel[maxpan];
		tab = new JTabbedPane();
		tab.setBounds(10, 10, 375, 210);

		// create tabpanels
		for (i = 0; i < maxpan; i++) {
			jpan[i] = new JPanel(true);
			jpan[i].setLayout(null);
			jpan[i].setBounds(10, 10, 360, 220);
		}

		// create options in loop
		for (i = 0; i < ossmax; i++) {
			if (oss[i] != null) {
				tt = oss[i].type; // property index
				tb = oss[i].tab; // panel number
				nm = oss[i].name; // option name for label display
				sp = oss[i].spe; // spezial
				// Rows are 20 pixels apart from y 10, e.g. row 3 gives y 70.
				xx = tc[tb]; // current row in the panel

				// option = checkbox or textfield
				if (sp < 3) {
					// Types below 30 index prop.cbsav and types from 30 index prop.stsav[tt - 30];
					// e.g. Proxy Name 32 maps to stsav[2] and Font Name 37 to stsav[7], matching
					// setPP and the "kind" combo.
					if (tt < 30) {
						jc = new JCheckBox(nm);
						jc.setActionCommand(Integer.toString(tt));
						if (tt == 20) { // switch opt. checkbox on if
										// necessary
							jcpan = jc;
							// The panel option is shown selected whenever lastme is 0, whatever
							// value is saved.
							if (prop.lastme == 0) {
								jc.setSelected(true);
							} else if (prop.cbsav[20] != 0) {
								jc.setSelected(true);
							}
						} else if (prop.cbsav[tt] == 1) {
							jc.setSelected(true);
						}

						jc.addItemListener(itm1);
						jc.setBounds(10, 10 + (xx * 20), 280, 20);
						jc.setForeground(Color.black);
						jpan[tb - 1].add(jc);
						tc[tb]++;
					}
					// Option = textfield (3)
					if (tt >= 30) {
						jl = new JLabel(nm);
						jl.setBounds(10, 10 + (xx * 20), 80, 20);
						jl.setForeground(Color.black);

						jt = new JTextField(30);
						if (prop.stsav[tt - 30] != "") { // tt - 30 gives the
															// text field index
							jt.setText(prop.stsav[tt - 30]);
						}

						jt.setBounds(90, 10 + (xx * 20), 200, 20);
						jt.setForeground(Color.black);

						jpan[tb - 1].add(jl);
						jpan[tb - 1].add(jt);
						tc[tb]++;
					}
				}
				if (sp == 3) { // (color references)
					makeLabel(nm, 0);
					jb = new JButton("Change");
					jb.setActionCommand(Integer.toString(tt));
					jb.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							ss = ev.getActionCommand();
							ssi = (Integer.parseInt(ss));
							if (ssi == prop.colf) { // foreground
								cc = Dcol("Choose foreground color");
								if (cc != null) {
									// A cancelled chooser returns null, and the stored color is
									// kept.
									prop.cbsav[prop.colf] = cc.getRGB();
								}
								setMyLabelCol();
							}
							if (ssi == prop.colb) { // Change Background
								cc = Dcol("Choose background color");
								if (cc != null) {
									prop.cbsav[prop.colb] = cc.getRGB();
								}
								setMyLabelCol();
							}
							if (ssi == prop.curs) { // cursor
								cc = Dcol("Choose cursor color");
								if (cc != null) {
									prop.cbsav[prop.curs] = cc.getRGB();
								}
								setMyLabelCol();
							}
							if (ssi == prop.colm) { // marked text
								cc = Dcol("Choose marked color");
								if (cc != null) {
									prop.cbsav[prop.colm] = cc.getRGB();
								}
								setMyLabelCol();
							}
						}
					});
					
					// Buttons created under a large UI start out enlarged, so changeUI can later
					// shrink them by the same amounts.
					if (fac.actUI > 2) {
						jb.setBounds(140, 10 + (xx * 20)-ex, 80, 20+ex2);
					} else {
						jb.setBounds(140, 10 + (xx * 20), 80, 20);
					}
					
					jpan[tb - 1].add(jb);

					tc[tb]++;
					// add button to index vector to resize it on UI change
					vb.addElement(jb);

					if (tt == prop.curs) {
						jtl = new MyLabel(this);
						jtl.setOpaque(true);
						setMyLabelCol();
						// The preview spans the four color rows: for the cursor row xx is 3, so y
						// is 10 and height 80 reaches down to y 90. The extra tc increment leaves
						// one empty row below it.
						jtl.setBounds(230, 10 + ((xx - 3) * 20), 130, 80);
						tc[tb] = tc[tb] + 1;

					}
				}
				// This option does not advance tc[tb], so the font size combo that follows lands
				// on the same row, to the right at x 230.
				if (sp == 4) { // Option = combobox (4) (FONT KIND)
					makeLabel(nm, 0);
					if (prop.osy == 1) {
						jcm = new JComboBox(prop.mfonw);
					} else {
						jcm = new JComboBox(prop.mfon);
					}
					jcm.setActionCommand("kind");
					jcm.setBounds(90, 10 + (xx * 20), 120, 20);
					jcm.setSelectedIndex(prop.prefont);
					jcm.addItemListener(ilis);
					// jtl is created by the cursor color option (type 4), so that option must come
					// before Font Name in oss.
					jpan[tb - 1].add(jtl);
					jpan[tb - 1].add(jcm);
				}
				// Option = combobox (5) // font size
				if (sp == 5) {
					jl2 = new JLabel(nm);
					jl2.setBounds(230, 10 + (xx * 20), 60, 20);
					jl2.setForeground(Color.black);
					jl2.setOpaque(false);
					jcm2 = new JComboBox(fsiz);
					jcm2.setActionCommand("size");
					jcm2.setSelectedItem(Integer.toString(prop.cbsav[prop.fonth]));
					jcm2.setBounds(310, 10 + (xx * 20), 50, 20);
					jcm2.addItemListener(ilis);
					jpan[tb - 1].add(jl2);
					jpan[tb - 1].add(jcm2);
					tc[tb] = tc[tb] + 1;
				}
				// Proxy settings
				if (sp == 6) {
					jl = new JLabel(nm);
					jl.setBounds(10, 10 + (xx * 20), 80, 20);
					jl.setForeground(Color.black);
					if (jlp1 == null)
						jlp1 = jl;
					else
						jlp2 = jl;

					jt = new JTextField(30);
					// The text "0" marks an unset proxy value and leaves the field empty.
					if (!"0".equals(prop.stsav[tt - 30])) {
						jt.setText(prop.stsav[tt - 30]);
					}

					jt.setBounds(90, 10 + (xx * 20), 200, 20);
					jt.getDocument().addDocumentListener(proxLi);
					jt.setForeground(Color.black);
					// The first proxy field is the name and the second the port; proxyCheck runs
					// only once both exist because it touches all four components.
					if (jtp1 == null) {
						jtp1 = jt;
					} else {
						jtp2 = jt;
						proxyCheck();
					}

					jpan[tb - 1].add(jl);
					jpan[tb - 1].add(jt);
					tc[tb]++;
				}
				if (sp == 7) { // Automatic save
					jc = new JCheckBox(nm);
					jc.addItemListener(itm1);
					jc.setActionCommand(Integer.toString(tt));
					jc.setBounds(10, 10 + (xx * 20), 160, 20);

					k = prop.cbsav[prop.docas];
					jlaa = new JLabel();
					jcma = new JComboBox(asav);
					jcma.setEditable(true);
					jcma.setActionCommand("auto");
					jcma.setBounds(180, 10 + (xx * 20), 50, 20);
					if (k != 0) {
						jcma.setSelectedItem(Integer.toString(k));
						jcma.setEnabled(true);
						jlaa.setEnabled(true);
						jc.setSelected(true);
					} else {
						jcma.setEnabled(false);
						// The listener is added only after the initial selection, so building the
						// panel does not write cbsav[docas].
						jcma.setSelectedIndex(0);
						jlaa.setEnabled(false);
						jc.setSelected(false);
					}

					jcma.addItemListener(ilis);
					jlaa.setText("minutes");
					jlaa.setBounds(240, 10 + (xx * 20), 60, 20);
					jlaa.setForeground(Color.black);
					jlaa.setOpaque(false);
					jpan[tb - 1].add(jc);
					jpan[tb - 1].add(jcma);
					jpan[tb - 1].add(jlaa);

					tc[tb]++;
				}

				// Option = JList (11) == KEY Option List
				if (sp == 11) {

					dlm = new DefaultListModel();

					vku = new Vector();

					fillKey();

					jli = new JList(dlm);
					jli.addListSelectionListener(new MyKList());
					jli.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					JScrollPane liPane = new JScrollPane(jli,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					liPane.setBounds(10, 10, 350, 80);

					kta = new JTextField(3);

					kta.setBounds(120, 110, 100, 20);
					kta.addKeyListener(keyLi);

					ck1 = new JCheckBox("CTRL");
					ck1.setActionCommand("CTRL");
					ck1.setBounds(120, 140, 50, 20);
					ck1.addItemListener(itm2);

					ck2 = new JCheckBox("ALT");
					ck2.setActionCommand("ALT");
					ck2.setBounds(190, 140, 50, 20);
					ck2.addItemListener(itm2);

					jpan[tb - 1].add(kta);
					jpan[tb - 1].add(ck1);
					jpan[tb - 1].add(ck2);
					jpan[tb - 1].add(liPane);
					// Selecting the first entry triggers MyKList and keyCheck, so kta, ck1 and ck2
					// must already exist at this point.
					jli.setSelectedIndex(0);
				}

				if (sp == 12) { // label, text field and button
					makeLabel(nm, 0);
					tc[tb]++;
					// This kind takes two rows: the label, then the text field with its button.
					xx++;
					jt = new JTextField();
					jt.setBounds(10, 10 + (xx * 20), 280, 20);
					jt.setForeground(Color.black);
					jb = new JButton("...");
					jb.setBounds(300, 10 + (xx * 20), 50, 20);

					jpan[tb - 1].add(jb);
					jpan[tb - 1].add(jt);
					tc[tb]++;
				}
			}
		}
		// add pans to its tabbedpane
		for (i = 0; i < maxpan; i++) {
			// Tab titles come from resource keys OTAB1 to OTAB4.
			tab.addTab(rs.getString("OTAB" + (i + 1)), jpan[i]);
		}

		// Ok and Cancel buttons
		jca = new JButton("Cancel");
		jok = new JButton("Ok");

		if (fac.actUI > 2) {
			jok.setBounds(285, 230 - ex, 100, 30 + ex2);
			jca.setBounds(175, 230 - ex, 100, 30 + ex2);
		} else {
			jok.setBounds(285, 230, 100, 30);
			jca.setBounds(175, 230, 100, 30);		
		}

		jca.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				fac.oca = 1;
				// Cancel restores the working copies from the committed ones; cloning keeps later
				// edits from changing the committed arrays.
				prop.cbsav = prop.cbset.clone(); // reset properties
				prop.stsav = prop.stset.clone();
				prop.oldkeys();
				opt.dispose();
			}
		});
		jok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				fac.oca = 0;
				// Ok commits the working copies, then applies visuals, proxy, backup timer and tab
				// position from them.
				prop.cbset = prop.cbsav.clone(); // commit properties
				prop.stset = prop.stsav.clone();
				// sk is set by savKey; key changes are committed separately and take effect only
				// after a restart.
				if (sk == 1) {
					prop.newkeys();
					JOptionPane.showMessageDialog(null,
							"Keyboard changes will have effect\n"
									+ "after restarting Peltalia Factory",
							"INFORMATION", JOptionPane.INFORMATION_MESSAGE);
					sk = 0;
				}
				fac.setVisuals();
				fac.io.setProxy();
				fac.setTimer(prop.cbsav[prop.docas]);
				fac.setTabPos();
				// Ok only hides the frame, while Cancel disposes it.
				opt.setVisible(false);
			}
		});

		cp.add(jca);
		cp.add(jok);
		cp.add(tab);
		vb.addElement(jca);
		vb.addElement(jok);
		this.oldUI = fac.actUI;
	}

	public void keyCheck(String me) {
		// keyRun stays 1 while the selected entry is loaded, so the setSelected calls on ck1/ck2
		// below fire itm2 but savKey skips writing them back into the key table.
		keyRun = 1;
		// An action without a key ("N/A") shows neither box ticked.
		kk = prop.getKS(me);
		mod = kk == null ? 0 : kk.getModifiers() & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
		if ((mod & InputEvent.CTRL_MASK) != 0) {
			ck1.setSelected(true);
		} else {
			ck1.setSelected(false);
		}
		if ((mod & InputEvent.ALT_MASK) != 0) {
			ck2.setSelected(true);
		} else {
			ck2.setSelected(false);
		}

		// The displayed key name comes from sh, which MyKList sets to the same value passed in as
		// me.
		cksh = prop.getKN(sh);
		kta.setText(cksh);
		keyRun = 0;
	}

	// different labels for' option panels
	public void makeLabel(String name, int off) {
		jl = new JLabel(name);
		jl.setBounds(10 + off, 10 + (xx * 20), 180, 20);
		jl.setForeground(Color.black);
		jl.setOpaque(false);
		jpan[tb - 1].add(jl);
	}

	// panel option switched off: ask the user and keep the checkbox selected
	public void mozzy() {
		// Only when lastme is 0 is switching the panel off questioned; an answer of 0 opens view
		// 17, and the checkbox is forced back on either way.
		if (prop.lastme == 0 && prop.cbsav[20] == 0) {
			i = fac.askSomething("", 4);
			if (i == 0)
				fac.acto.viewThing(17);
			// Reselecting fires itm1 again with SELECTED, which sets cbsav[20] to 1, so this
			// second mozzy call does not ask again.
			jcpan.setSelected(true);
		}
	}

	public void niceIt() {
		this.setIconImage(fac.miniIcon().getImage());
	}

	public void pf(String err) {
		System.out.println(err);
	}

	public void proxyCheck() {
		if (prop.cbsav[prop.proxy] == 0)
			pb = false;
		else
			pb = true;
		jlp1.setEnabled(pb);
		jlp2.setEnabled(pb);
		jtp1.setEnabled(pb);
		jtp2.setEnabled(pb);
		if (fac.io != null)
			fac.io.setProxy();

	}

	public void savKey() {
		if (keyRun != 1) {
			// Stores the last pressed key code with the current CTRL/ALT mask for the selected
			// list entry.
			prop.setKS(actli, KeyStroke.getKeyStroke(ki, mod));
			prop.setKN(actli, cksh);
			sk = 1;
		}
	}

	// check which colors to pick up for MyLabel
	public void setMyLabelCol() {
		// Colors are stored as getRGB ints; new Color(int) ignores the alpha byte.
		this.jtl.setBackground(new Color(prop.cbsav[prop.colb]));
		this.jtl.setForeground(new Color(prop.cbsav[prop.colf]));
		this.jtl.setCursorCol(new Color(prop.cbsav[prop.curs]));
		this.jtl.setMarkedCol(new Color(prop.cbsav[prop.colm]));
		this.jtl.validate();
		this.jtl.repaint();
	}

	public void setPP() {
		prop.stsav[prop.proxn] = jtp1.getText(); // ProxyName
		prop.stsav[prop.proxp] = jtp2.getText(); // ProxyPort
	}

	public static class MyLabel extends JLabel {

		private final OptFm outer;

		private Color cc, cm;

		private Rectangle rec;

		public MyLabel(OptFm outer) {
			super();
			this.outer = outer;
		}

		public void paint(Graphics g) {
			super.paint(g);
			// Keeps the label's foreground so the marked-line text is drawn in it after the marked
			// color has been used for the fill.
			outer.c2 = g.getColor();

			g.drawString("nice line of text", 25, 25);
			g.setColor(cm);
			// The marked bar covers y 40 to 59, and the marked text baseline at 53 falls inside
			// it.
			g.fillRect(0, 40, 200, 19);
			g.setColor(outer.c2);
			g.drawString("marked line of text", 15, 53);
			g.setColor(cc);
			g.drawString("|", 60, 72);
		}

		void setCursorCol(Color col) {
			cc = col;
		}

		void setMarkedCol(Color col) {
			cm = col;
		}
	}
}
