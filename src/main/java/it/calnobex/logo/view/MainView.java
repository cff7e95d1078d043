/*
 * Builds and runs the main editing window of a Logo-style drawing program. On the left is a tabbed
 * set of command listings: the first tab holds the main commands, the middle tabs are named subs,
 * and the last tab, titled "+", creates a new sub when it is selected. On the right are the
 * drawing canvas and four palettes. A double-click on a palette command or a drag through the
 * shared transfer handler puts that command into `currentListing`. Run collects the program from
 * every tab through `ModelLogic` and animates it on the canvas, and `executionTerminated` restores
 * the buttons. Renaming or removing a sub is carried into every `CommandCallSub` row and into the
 * call labels at the end of the commands palette. `expertMode` and `angoloGiro` are static, so all
 * instances share them.
 */
package it.calnobex.logo.view;

import static it.calnobex.logo.Main.LABELS;

import it.calnobex.logo.DiskIO;
import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.ExpParser;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCallSub;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandLetVar;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.azione.CommandText;
import it.calnobex.logo.lang.color.CommandArancio;
import it.calnobex.logo.lang.color.CommandBlu;
import it.calnobex.logo.lang.color.CommandGiallo;
import it.calnobex.logo.lang.color.CommandNero;
import it.calnobex.logo.lang.color.CommandNullColor;
import it.calnobex.logo.lang.color.CommandRGB;
import it.calnobex.logo.lang.color.CommandRosso;
import it.calnobex.logo.lang.color.CommandVerde;
import it.calnobex.logo.lang.color.CommandViola;
import it.calnobex.logo.lang.controllo.CommandEnd;
import it.calnobex.logo.lang.controllo.CommandSubHeader;
import it.calnobex.logo.lang.penna.CommandPennaGrande;
import it.calnobex.logo.lang.penna.CommandPennaMedia;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.model.ModelLogic;
import it.calnobex.mvc.singlewindow.MainWindow;
import it.calnobex.swing.UsnaPopupMenu;
import it.calnobex.swing.VerticalWrapLayout;
import it.calnobex.swing.table.UsnaTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public class MainView extends MainWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * The platform's menu-shortcut modifier mask (Ctrl on most systems, Cmd on macOS), combined
	 * with R below to bind the run action.
	 */
	public static final int	SHORTCUT_KEY = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	protected final DiskIO diskIO;
	
	/**
	 * Initial state for the selection toggle, read by getMenuPalette while the constructor runs;
	 * changed later through setMultiselectionDefault.
	 */
	private boolean multiselectionDefault = true;
	private boolean learnDefault = true;
	private boolean showMarkers = false;
	/**
	 * Delay passed to the canvas on each run; starts at the medium executor delay and is replaced
	 * through setAnimationDelay.
	 */
	private int animationDelay = Executor.DELAY_MEDIUM;
	/**
	 * Static so static callers and every instance see one value; setExpertMode(true) resets it to
	 * 360 through setAngoloGiro.
	 */
	private static int angoloGiro = 360;
	private static boolean expertMode = false;
	/**
	 * Table of the selected tab. Double-click adds go here, and so do the run, settings and bin
	 * actions. It is reassigned by the tab change listener and by setProgram.
	 */
	private ListingTable currentListing;
	/**
	 * The last tab is the "+" placeholder with a null component. Tabs 1 to count-2 are subs whose
	 * tab titles are their names, so the loops in this class stop at count-1 or count-2.
	 */
	protected final JTabbedPane subsTabPane = new JTabbedPane();
	protected final JButton runBtn;
	private final JButton stopBtn, ffBtn;
	protected final JToggleButton tglbtnSelezione = new JToggleButton(Main.LABELS.getString("selectionBtn"));
	/**
	 * The inner panels of the command and color scroll panes. setExpertMode toggles their labels,
	 * and recreateSubPanel rebuilds the trailing call labels of commandsPalette.
	 */
	protected final JPanel commandsPalette, colorPalette;
	
	/**
	 * Shared by every CommandLabel, including the call labels that recreateSubPanel creates later,
	 * so they are kept as fields.
	 */
	private final MouseAdapter commandDClick;
	private final MouseMotionAdapter commandDrag;
	/**
	 * One action shared by the tab popup and by every sub's close button. It acts on the selected
	 * tab, not on the tab that owns the button.
	 */
	private final Action removeFunctionAction;
	protected final CommandListTransferHandler commandTransferHandler = new CommandListTransferHandler();
	
	/**
	 * Action whose name and tooltip are resource-bundle keys looked up in LABELS and whose icons
	 * are classpath paths; a null icon or tooltip key is simply not set.
	 */
	protected class UsnaAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		protected ActionListener onActionPerformed;
		/**
		 * The large icon and tooltip are set by the three-argument constructor, then the name and
		 * the optional small icon are added.
		 */
		public UsnaAction(String nameId, String tooltipId, String smallIcon, String largeIcon, ActionListener listener) {
			this(largeIcon, tooltipId, listener);
			putValue(NAME, Main.LABELS.getString(nameId));
			if(smallIcon != null) {
				putValue(SMALL_ICON, new ImageIcon(getClass().getResource(smallIcon)));
			}
		}
		public UsnaAction(String icon, String tooltipId, ActionListener listener) {
			if(icon != null) {
				putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource(icon)));
			}
			if(tooltipId != null) {
				putValue(SHORT_DESCRIPTION, Main.LABELS.getString(tooltipId));
			}
			onActionPerformed = listener;
		}
		/**
		 * Every click is forwarded to the listener given at construction, so that listener must
		 * not be null.
		 */
		public void actionPerformed(ActionEvent e) {
			onActionPerformed.actionPerformed(e);
		}
	}
	/**
	 * Order matters here. The slider exists before the wheel and zoom listeners that read it, and
	 * the mouse handlers exist before the palettes that take them. Tab 0 is added before
	 * setListMultiselectionMode walks the tabs. initialize runs only once every component exists.
	 */
	public MainView(DiskIO diskIO) {
        this.diskIO = diskIO;
        final JSlider zoomSlider = new JSlider();
        // A no-argument JSlider ranges from 0 to 100 and starts at 50; raising the minimum makes
        // the zoom range 1 to 100.
        zoomSlider.setMinimum(1);
        
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource(Main.ICON)));
		setTitle(Main.APP_NAME + " v." + Main.VERSION);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closing();
			}
        });
		JSplitPane contentPane = new JSplitPane();
		contentPane.setBorder(new LineBorder(Main.BORDER_COLOR, 3));
		contentPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		contentPane.setDividerLocation(.5);
		// Extra width on resize goes 5% to the listing side and 95% to the drawing side.
		contentPane.setResizeWeight(0.05d);
		setContentPane(contentPane);
		
		JSplitPane splitPane = new JSplitPane();
		// All extra height goes to the drawing, so the palette row keeps its size.
		splitPane.setResizeWeight(1.0d);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(.9d);
		contentPane.setRightComponent(splitPane);
		
		JScrollPane scrollDrawing = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollDrawing.setBorder(null);
		scrollDrawing.setViewportBorder(null);
		final MarcoCanvas drawing = getCanvas(scrollDrawing);
		scrollDrawing.setViewportView(drawing);
		drawing.setTransferHandler(new CanvasTransferHandler());
		// Each wheel notch moves the zoom by the minor tick spacing, read at event time as 5. For
		// example, two notches down from 50 give 50 + 2*5 = 60, and one notch up gives 45. The
		// slider's model keeps the value inside 1..100, and the slider listener then updates the
		// canvas.
		addMouseWheelListener((e)->{
			final int notches = e.getWheelRotation();
			final int newZoom = zoomSlider.getValue() + notches*zoomSlider.getMinorTickSpacing();
			zoomSlider.setValue(newZoom);
		});
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(Main.BG_COLOR);
		splitPane.setRightComponent(bottomPanel);
		// Zero rows and four columns put the menu, pen, color and command palettes side by side in
		// one row.
		bottomPanel.setLayout(new GridLayout(0, 4, 0, 0));
		// A clone of the palette command is appended, so the palette's own instance is never
		// shared with a listing row.
		commandDClick = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() > 1) {
					final Command com = ((CommandLabel)e.getSource()).getCommand();
					final UsnaTableModel model = (UsnaTableModel) currentListing.getModel();
					model.addRow(new Object[] {com.clone()});
				}
			}
		};
		commandDrag = new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				final JComponent comp = (JComponent)e.getSource();
				commandTransferHandler.exportAsDrag(comp, e, TransferHandler.COPY);
			}
		};
		
		bottomPanel.add(getMenuPalette());
        bottomPanel.add(getPenPalette(commandDClick, commandDrag, commandTransferHandler));
        // The casts rely on the palette builders returning a JScrollPane whose view is the titled
        // panel; that panel is kept for later visibility and call-label updates.
        final JScrollPane scrollColorsPalette = (JScrollPane) getColorPalette(commandDClick, commandDrag, commandTransferHandler);
        colorPalette = (JPanel) scrollColorsPalette.getViewport().getView();
		bottomPanel.add(scrollColorsPalette);
		final JScrollPane scrollCommandsPalette = (JScrollPane) getCommandPalette(commandDClick, commandDrag, commandTransferHandler);
		commandsPalette = (JPanel) scrollCommandsPalette.getViewport().getView();
		bottomPanel.add(scrollCommandsPalette);
		
		splitPane.setLeftComponent(scrollDrawing);
		
		// Tab 0's table sits only in a scroll pane. Sub tabs get a header with a name field and a
		// close button in addSub.
		currentListing = new ListingTable(MainView.this);
        currentListing.setTransferHandler(commandTransferHandler);
		final JScrollPane scrollListing = new JScrollPane();
		scrollListing.setViewportView(currentListing);
		scrollListing.setBorder(null);
		final JPanel leftPanel = new JPanel();
		contentPane.setLeftComponent(leftPanel);
		leftPanel.setLayout(new BorderLayout(0, 0));
		
		
		leftPanel.add(subsTabPane, BorderLayout.CENTER);
		// Confirmation is asked only when the listing has rows; the message is deleteTab.msg
		// formatted with the tab title. An empty sub is removed at once.
		removeFunctionAction = new UsnaAction("deleteTab", "deleteTab.tooltip", "/img/medium/fileclose.png", null, (e)->{
			final int selected = subsTabPane.getSelectedIndex();
			final ListingTable l = ModelLogic.getListingTable(subsTabPane, selected);
			String msg = String.format(Main.LABELS.getString("deleteTab.msg"), subsTabPane.getTitleAt(selected));
			if(l.getRowCount() == 0 ||
					JOptionPane.showConfirmDialog(MainView.this, msg,
							Main.LABELS.getString("deleteTab.title"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				removeSub(selected);
			}
		});
		// Swaps the selected sub with the tab before it. With sub 3 selected, tab 2 is removed,
		// which shifts the selected sub to index 2, and the old tab 2 is reinserted at 3. The call
		// labels are then rebuilt in the new tab order.
		final Action tabLeft = new UsnaAction("toLeftTab", null, "/img/medium/arr_Left.png", null, (e)->{
			final int selected = subsTabPane.getSelectedIndex();
			final Component selectedC = subsTabPane.getComponentAt(selected-1);
			final String title = subsTabPane.getTitleAt(selected-1);
			subsTabPane.removeTabAt(selected-1);
			subsTabPane.insertTab(title, null, selectedC, null, selected);
			recreateSubPanel();
		});
		// Reinserts the selected sub one place to the right and reselects it; the popup disables
		// this on the last sub so the "+" tab never moves.
		final Action tabRight = new UsnaAction("toRightTab", null, "/img/medium/arr_Right.png", null, (e)->{
			final int selected = subsTabPane.getSelectedIndex();
			final Component selectedC = subsTabPane.getComponentAt(selected);
			final String title = subsTabPane.getTitleAt(selected);
			subsTabPane.removeTabAt(selected);
			subsTabPane.insertTab(title, null, selectedC, null, selected+1);
			subsTabPane.setSelectedIndex(selected+1);
			recreateSubPanel();
		});
		subsTabPane.setPreferredSize(new Dimension(180, 0));
		subsTabPane.setTransferHandler(new TabbedPaneTransferHandler());
		subsTabPane.setOpaque(true);
		subsTabPane.setBackground(Main.BORDER_COLOR);
		subsTabPane.setFocusable(false);
		// Tab 0 shows only an icon. The "+" tab has no component and is added last so it stays at
		// the end.
		subsTabPane.addTab(null, new ImageIcon(getClass().getResource("/img/medium/flag_green_l.png")), scrollListing);
		subsTabPane.addTab("+", null);
		
		// At this point only tab 0 has a listing; getMenuPalette has already set the toggle from
		// multiselectionDefault.
		setListMultiselectionMode(tglbtnSelezione.isSelected());
		
		// Pending cell edits are committed before the switch. Choosing "+" creates a sub with a
		// generated name. addSub's own selection changes re-enter this listener, and both paths
		// end with currentListing on the new table.
		subsTabPane.addChangeListener((e)->{
			currentListing.stopCellEditing();
			final int tabs = subsTabPane.getTabCount();
			final int selected = subsTabPane.getSelectedIndex();
			if(selected == tabs-1) {
				String name = ModelLogic.newFunctionName(subsTabPane);
				currentListing = addSub(name);
			} else {
				currentListing = ModelLogic.getListingTable(subsTabPane, selected);
			}
			currentListing.requestFocusInWindow();
		});
		// The popup opens only on sub tabs, never on tab 0 or "+". The left and right moves are
		// enabled so that neither can touch those two tabs.
		final UsnaPopupMenu tabPopupMenu = new UsnaPopupMenu() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void doPopup(MouseEvent e) {
				final int selected = subsTabPane.getSelectedIndex();
				if(selected > 0 && selected < subsTabPane.getTabCount() - 1) {
					tabLeft.setEnabled(selected > 1);
					tabRight.setEnabled(selected < subsTabPane.getTabCount()-2);
					super.doPopup(e);
				}
			}
			
		};
		tabPopupMenu.add(tabLeft);
		tabPopupMenu.add(tabRight);
		tabPopupMenu.add(removeFunctionAction);
		subsTabPane.addMouseListener(tabPopupMenu.getMouseListener());
		
        
        final JPanel leftBottomPanel = new JPanel();
		leftBottomPanel.setBackground(Main.BG_COLOR);
		leftPanel.add(leftBottomPanel, BorderLayout.SOUTH);
		zoomSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				drawing.setZoom(zoomSlider.getValue());
			}
		});
		leftBottomPanel.setLayout(new BorderLayout(0, 0));
		
		// This spacing is also the wheel step used by the listener above.
		zoomSlider.setMinorTickSpacing(5);
        zoomSlider.setMajorTickSpacing(10);
		zoomSlider.setToolTipText(Main.LABELS.getString("zoomCtr"));
		leftBottomPanel.add(zoomSlider, BorderLayout.NORTH);
		
		// Stopping cell editing first puts a half-typed value into the model before ModelLogic
		// collects the program. The run button is then replaced by stop and fast-forward until
		// executionTerminated swaps them back.
		final Action runAction = new AbstractAction(Main.LABELS.getString("executeBtn")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/button-play.png")));
				putValue(SHORT_DESCRIPTION, Main.LABELS.getString("executeBtnTootip"));
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				currentListing.stopCellEditing();
				drawing.animetePaint(animationDelay, showMarkers, ModelLogic.getExeProgram(subsTabPane));
				stopBtn.setVisible(true);
				ffBtn.setVisible(true);
				runBtn.setVisible(false);
			}
		};
		runBtn = new JButton(runAction);
		runBtn.setBackground(Main.BG_LIST_COLOR);
		// Ctrl/Cmd+R anywhere in the focused window runs the same action as the button.
		runBtn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, SHORTCUT_KEY), "program_run");
        runBtn.getActionMap().put("program_run", runAction);
		
		// Stop and fast-forward are hidden until a run starts; they call the canvas directly.
		final Action stopAction = new UsnaAction("stopBtn", null, "/img/medium/button-stop.png", null, (e)->drawing.stopPaint()); 
		stopBtn = new JButton(stopAction);
		stopBtn.setVisible(false);
		stopBtn.setBackground(Main.BG_LIST_COLOR);
		final Action ffAction = new UsnaAction("ffBtn", null, "/img/medium/button-ff.png", null, (e)->drawing.immediatePaint()); 
		ffBtn = new JButton(ffAction);
		ffBtn.setVisible(false);
		ffBtn.setBackground(Main.BG_LIST_COLOR);
		
		leftBottomPanel.add(runBtn, BorderLayout.SOUTH);
		leftBottomPanel.add(ffBtn, BorderLayout.CENTER);
		leftBottomPanel.add(stopBtn, BorderLayout.EAST);
		// Stored properties are applied only after every component exists, then the startup
		// animation plays.
		initialize();
		animateLogo(drawing);
	}
	/**
	 * Plays a serialized command list from a classpath resource at startup, with a fixed delay of
	 * DELAY_MEDIUM and no markers regardless of the user settings. A CommandEnd is appended before playing.
	 */
	protected void animateLogo(MarcoCanvas drawing) {
		try (InputStream inRes = getClass().getResourceAsStream("/logo.mfl");
				ObjectInputStream in = new ObjectInputStream(inRes)) {
			@SuppressWarnings("unchecked")
			final List<Command> listing = (List<Command>) in.readObject();
			listing.add(new CommandEnd());
			drawing.animetePaint(Executor.DELAY_MEDIUM, false, listing);
		} catch(IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Scans commandsPalette backward, removing trailing call labels and the strut filler, and
	 * stops at the first other component so the fixed command labels stay. It then adds a strut
	 * and one call label per sub in tab order. For example, with tabs [main, a, b, +] the count is
	 * 4 > 2, so a strut plus calls to a and b are added.
	 */
	private void recreateSubPanel() {
		for(int i=commandsPalette.getComponentCount()-1; i>=0; i--) {
			final Component cl = commandsPalette.getComponent(i);
			if((cl instanceof CommandLabel && ((CommandLabel)cl).getCommand() instanceof CommandCallSub) || cl instanceof Box.Filler) {
				commandsPalette.remove(i);
			} else {
				break;
			}
		}
		if(subsTabPane.getTabCount() > 2) {
			commandsPalette.add(Box.createVerticalStrut(16));
			for(int tab=1; tab < subsTabPane.getTabCount()-1; tab++) {
				final String fName = subsTabPane.getTitleAt(tab);
				final CommandLabel c = new CommandLabel(new CommandCallSub(fName), commandDClick, commandDrag, commandTransferHandler);
				c.setName(fName);
				commandsPalette.add(c);
			}
		}
		commandsPalette.invalidate();
		commandsPalette.repaint();
	}
	/**
	 * Only sub tabs are compared; tab 0 and "+" are skipped.
	 */
	public boolean subExists(String fName) {
		for(int tab=1; tab < subsTabPane.getTabCount()-1; tab++) {
			if(subsTabPane.getTitleAt(tab).equals(fName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Creates a sub tab holding a scroll pane with a header of close button and name field, and
	 * inserts it just before "+". The caller gets the new table to make current. Its selection
	 * mode follows the toggle.
	 */
	public ListingTable addSub(String fName) {
		final int tabs = subsTabPane.getTabCount();
		final ListingTable listing = new ListingTable(MainView.this);
        listing.setTransferHandler(commandTransferHandler);
        final JPanel container = new JPanel(new BorderLayout());
		final JScrollPane scrollListing = new JScrollPane();
		scrollListing.setViewportView(listing);
		scrollListing.setBorder(null);
		container.add(scrollListing, BorderLayout.CENTER);
		
		final JPanel northContainer = new JPanel();
		northContainer.setBackground(Main.BG_LIST_COLOR);
		northContainer.setLayout(new BorderLayout());
		JButton closeBtn = new JButton(removeFunctionAction);
		closeBtn.setContentAreaFilled(false);
		closeBtn.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// Only the action's icon stays on the close button.
		closeBtn.setText("");
		northContainer.add(closeBtn, BorderLayout.EAST);
		final LogoFormattedTextField tf = new LogoFormattedTextField(fName);
		// An empty name reverts to the old one, the title of this sub's tab. Any other new name is
		// first made unique, then written to that title, the palette and every CommandCallSub in
		// all listings that called the old name.
		tf.addPropertyChangeListener("value", (evt)->{
			String newName = evt.getNewValue().toString();
			// The tab index is looked up from the container at event time because the tab may have
			// moved since it was created.
			final int subTab = subsTabPane.indexOfComponent(container);
			String oldName = subsTabPane.getTitleAt(subTab);
			if(newName.length() == 0) {
				tf.setValue(oldName);
			} else if(!newName.equals(oldName)) {
				//test se esiste funzione con stesso nome newName
				newName = ModelLogic.newFunctionName(subsTabPane, newName);
				tf.setValue(newName);
				subsTabPane.setTitleAt(subTab, newName);
				recreateSubPanel();
				// Covers tab 0 as well as the subs; the "+" tab has no listing and is excluded.
				for(int tab=0; tab < subsTabPane.getTabCount()-1; tab++) {
					TableModel m = ModelLogic.getListingTable(subsTabPane, tab).getModel();
					for(int row=0; row < m.getRowCount(); row++) {
						Command c = (Command) m.getValueAt(row, 0);
						if(c instanceof CommandCallSub && ((CommandCallSub)c).getSubName().equals(oldName)) {
							((CommandCallSub)c).setSubName(newName);
						}
					}
				}
			}
		});
		northContainer.add(tf, BorderLayout.CENTER);
		container.add(northContainer, BorderLayout.NORTH);
		// Selection moves to tab 0 first, so "+" is not selected while the new tab is inserted at
		// its index; then the new tab is selected.
		subsTabPane.setSelectedIndex(0);
		subsTabPane.insertTab(fName, null, container, null, tabs-1);
		subsTabPane.setSelectedIndex(tabs-1);
		recreateSubPanel();
		listing.setSelectionMode(tglbtnSelezione.isSelected() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		return listing;
	}
	/**
	 * The previous tab is selected first so the change listener never lands on the removed tab.
	 * Rows are then scanned from the end so a removal does not shift rows not yet visited. For
	 * rows [call x, forward, call x], r=2 is removed, r=1 kept, r=0 removed.
	 */
	private void removeSub(int index) {
		String name = subsTabPane.getTitleAt(index);
		subsTabPane.setSelectedIndex(index-1);
		subsTabPane.removeTabAt(index);
		recreateSubPanel();
		for(int t=0; t< subsTabPane.getTabCount()-1; t++) {
			UsnaTableModel model = (UsnaTableModel) ModelLogic.getListingTable(subsTabPane, t).getModel();
			for(int r=model.getRowCount()-1; r>=0; r--) {
				Command c;
				if((c=(Command)model.getValueAt(r, 0)) instanceof CommandCallSub && ((CommandCallSub)c).getSubName().equals(name)) {
					model.removeRow(r);
				}
			}
		}
	}
	/**
	 * Selects the first tab with that title; with no match the selection is unchanged.
	 */
	public void setSelectedSub(final String name) {
		for(int t=0; t< subsTabPane.getTabCount()-1; t++) {
			if(subsTabPane.getTitleAt(t).equals(name)) {
				subsTabPane.setSelectedIndex(t);
				break;
			}
		}
	}
	public void setSelectedSub(final int index) {
		subsTabPane.setSelectedIndex(index);
	}
	/**
	 * Rows before the first CommandSubHeader go into tab 0. Each header opens a new sub with its
	 * name, and the following rows go there. The headers themselves are not stored as rows. The
	 * loading flag brackets each table's filling.
	 */
	public void setProgram(List<Command> program) {
		cleanListing();
		currentListing.loading(true);
		UsnaTableModel model = (UsnaTableModel) currentListing.getModel();
		for(Command c: program) {
			if(c instanceof CommandSubHeader) {
				currentListing.loading(false);
				final String subName = ((CommandSubHeader)c).getSubName();
				currentListing = addSub(subName);
				currentListing.loading(true);
				model = (UsnaTableModel) currentListing.getModel();
			} else {
				model.addRow(new Object[] {c});
			}
		}
		currentListing.loading(false);
		subsTabPane.setSelectedIndex(0);
		commandsPalette.repaint();
		ModelLogic.CommandPos pos;
		// A program that needs expert mode switches it on and highlights the first such command.
		// The dialog is queued with invokeLater so it shows after this load finishes.
		if(!expertMode && (pos=ModelLogic.needExpertMode(subsTabPane)) != null) {
			setExpertMode(true);
			ModelLogic.selectCommand(subsTabPane, pos);
			SwingUtilities.invokeLater(()->{
				JOptionPane.showMessageDialog(MainView.this, LABELS.getString("msg_going_expert"), LABELS.getString("warning_title"), JOptionPane.INFORMATION_MESSAGE);
			});
		}
	}
	/**
	 * Subs are removed from the highest index down so lower indices stay valid. With [main, a, b,
	 * +], i=2 removes b and selects a, then i=1 removes a and selects main, so currentListing is
	 * tab 0 when it is cleared.
	 */
	public void cleanListing() {
		for(int i=subsTabPane.getTabCount()-2; i>0; i--) {
			removeSub(i);
		}
		UsnaTableModel model = (UsnaTableModel) currentListing.getModel();
		model.clear();
	}
	@SuppressWarnings("unused")
	public void executionTerminated(List<Command> listing, Executor exe) {
		stopBtn.setVisible(false);
		ffBtn.setVisible(false);
		runBtn.setVisible(true);
	}
	/**
	 * Records the preference and applies it at once.
	 */
	public void setMultiselectionDefault(boolean multiselection) {
		multiselectionDefault = multiselection;
		setListMultiselectionMode(multiselection);
	}
	/**
	 * Applies the mode to every listing except "+" and keeps the toggle in step.
	 */
	public void setListMultiselectionMode(boolean multiselection) {
		for(int i=0; i<subsTabPane.getTabCount()-1; i++) {
			final ListingTable list = ModelLogic.getListingTable(subsTabPane, i);
			list.setSelectionMode(multiselection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		}
		tglbtnSelezione.setSelected(multiselection);
	}
	public boolean getMultiselectionDefault() {
		return multiselectionDefault;
	}
	public void setLearningDefault(boolean learn) {
		learnDefault = learn;
	}
	/**
	 * dispose does not fire windowClosing, so closing() is called first to store properties before
	 * the learning window takes over with the same DiskIO.
	 */
	public void gotoLearningMode() {
		closing();
		LMainViev mw = new LMainViev(diskIO);
	    mw.setVisible(true);
	    dispose();
	}
	public boolean getLearningDefault() {
		return learnDefault;
	}
	public void setShowMarkers(boolean show) {
		showMarkers = show;
	}
	public boolean getShowMarkers() {
		return showMarkers;
	}
	/**
	 * Without a current listing the angle is not stored. Otherwise the current listing's rows are
	 * refreshed so they show the new angle; other tabs are not refreshed here.
	 */
	public void setAngoloGiro(int angle) {
		if(currentListing != null) {
			angoloGiro = angle;
			final UsnaTableModel model = (UsnaTableModel)currentListing.getModel();
			model.fireTableRowsUpdated(0, model.getRowCount()-1);
		}
	}
	public static int getAngoloGiro() {
		return angoloGiro;
	}
	public static boolean getExpertMode() {
		return expertMode;
	}
	/**
	 * Turning expert on resets the angle to 360. Turning it off works only if no command needs
	 * expert mode; otherwise that command is selected, a message is shown, and the flag stays
	 * true. Labels in both palettes are then shown or hidden to match the final flag.
	 */
	public void setExpertMode(boolean expert) {
		if(expert) {
			setAngoloGiro(360);
			expertMode = true;
		} else if(expertMode) {
			ModelLogic.CommandPos pos;
			if((pos=ModelLogic.needExpertMode(subsTabPane)) != null) {
				ModelLogic.selectCommand(subsTabPane, pos);
				JOptionPane.showMessageDialog(this, LABELS.getString("msg_remain_expert"), LABELS.getString("warning_title"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				expertMode = false;
			}
		}
		// Only CommandLabels are touched, including call labels; struts and other components keep
		// their visibility.
		for(int i=commandsPalette.getComponentCount()-1; i>=0; i--) {
			Component c = commandsPalette.getComponent(i);
			if(c instanceof CommandLabel) {
				c.setVisible(expertMode || !((CommandLabel)c).getCommand().needExpertMode());
			}
		}
		for(int i=colorPalette.getComponentCount()-1; i>=0; i--) {
			Component c = colorPalette.getComponent(i);
			if(c instanceof CommandLabel) {
				c.setVisible(expertMode || !((CommandLabel)c).getCommand().needExpertMode());
			}
		}
	}
	public int getAnimationDelay() {
		return animationDelay;
	}
	public void setAnimationDelay(int delay) {
		this.animationDelay = delay;
	}
	/**
	 * Runs on the event thread, highlights the failing command, then picks the message. Without a
	 * cause, the exception message is used as the label key. An ArithmeticException is matched
	 * against the parser's divide-by-zero and negative-root messages. A ParseException gets the
	 * expression error, and anything else gets the generic error plus a stack trace.
	 */
	public void exeError(LogoExecException e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ModelLogic.selectExeCommand(subsTabPane, e.getLocation());
				if(e.getCause() == null) {
					Main.errorMsg(LABELS.getString(e.getMessage()));
				} else if(e.getCause() instanceof ArithmeticException) {
					if(ExpParser.ERR_DIV0.equals(e.getCause().getMessage())) {
						Main.errorMsg(LABELS.getString("err_div0"));
					} else if(ExpParser.ERR_SQRT.equals(e.getCause().getMessage())) {
						Main.errorMsg(LABELS.getString("err_sqrtneg"));
					} else {
						Main.errorMsg(LABELS.getString("err_math"));
					}
				} else if(e.getCause() instanceof ParseException) {
					Main.errorMsg(LABELS.getString("err_expression"));
				} else {
					Main.errorMsg(LABELS.getString("err_generic"));
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Loads stored settings into this window through DiskIO; called at the end of the constructor.
	 */
	protected void initialize() {
		diskIO.setProperties(this);
	}
	/**
	 * Saves settings through DiskIO; called on window closing and before switching to learning
	 * mode.
	 */
	protected void closing() {
		diskIO.storeProperties(this);
	}
	/**
	 * Called by the constructor before currentListing and the palettes exist.
	 */
	protected MarcoCanvas getCanvas(JScrollPane scrollDrawing) {
		return new MarcoCanvas(this, scrollDrawing);
	}
	/**
	 * Builds the actions column: the bin label (a drop target using the command transfer handler,
	 * with a right-click menu), the selection toggle, save, load, info and settings.
	 */
	protected JComponent getMenuPalette() {
		Border menuPanelBtnMargin = BorderFactory.createEmptyBorder(0, 0, 0, 8);
		JPanel menuPanel = new JPanel();
		menuPanel.setBackground(Main.BG_COLOR);
		menuPanel.setBorder(BorderFactory.createTitledBorder(null, LABELS.getString("actionsPaletteTitle"), TitledBorder.LEADING, TitledBorder.TOP));
		menuPanel.setLayout(new VerticalWrapLayout(0, 3, 0, 0));
		final JLabel cestino = new JLabel(LABELS.getString("binBtn"));
		cestino.setToolTipText(LABELS.getString("binBtnTootip"));
		cestino.setIcon(new ImageIcon(getClass().getResource("/img/medium/bin.png")));
		cestino.setName("binBtn");
		cestino.setTransferHandler(commandTransferHandler);
		cestino.setBorder(menuPanelBtnMargin);
		cestino.setComponentPopupMenu(getBinMenu());
		menuPanel.add(cestino);
		
		final JScrollPane scrollMenu = new JScrollPane(menuPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollMenu.setBorder(null);
		scrollMenu.setViewportBorder(null);
		VerticalWrapLayout.listenJScrollPane(menuPanel);
		// Takes multiselectionDefault as it stands during construction, before initialize loads
		// stored settings.
		tglbtnSelezione.setSelected(multiselectionDefault);
		tglbtnSelezione.setToolTipText(LABELS.getString("selectionBtnTootip"));
		tglbtnSelezione.addActionListener((e)->setListMultiselectionMode(tglbtnSelezione.isSelected()));
		tglbtnSelezione.setBorder(menuPanelBtnMargin);
		tglbtnSelezione.setContentAreaFilled(false);
		tglbtnSelezione.setSelectedIcon(new ImageIcon(getClass().getResource("/img/medium/Selection_multi.png")));
		tglbtnSelezione.setIcon(new ImageIcon(getClass().getResource("/img/medium/Selection_sing.png")));
		menuPanel.add(tglbtnSelezione);
		menuPanel.add(Box.createVerticalStrut(24));
		// Saving gathers the program from every tab through ModelLogic; loading is handed to
		// DiskIO with this window.
		final JButton btnsalva = new JButton(new UsnaAction("saveBtn", "saveBtnTootip", null, "/img/medium/hard-drive-download.png", (e)->diskIO.save(MainView.this, ModelLogic.getSaveProgram(subsTabPane))));
		btnsalva.setBorder(menuPanelBtnMargin);
		btnsalva.setContentAreaFilled(false);
		menuPanel.add(btnsalva);
		final JButton btnCarica = new JButton(new UsnaAction("loadBtn", "loadBtnTootip", null, "/img/medium/hard-drive-upload.png", (e)->diskIO.load(MainView.this)));
		btnCarica.setBorder(menuPanelBtnMargin);
		btnCarica.setContentAreaFilled(false);
		menuPanel.add(btnCarica);
		menuPanel.add(Box.createVerticalStrut(24));
		JButton btnInfo = new JButton(new UsnaAction("infoAppBtn", null, null, "/img/medium/information-balloon.png", (e)->Main.infoMsg(MainView.this)));
		btnInfo.setBorder(menuPanelBtnMargin);
		btnInfo.setContentAreaFilled(false);
		menuPanel.add(btnInfo);
		JButton btnSettings = new JButton(new UsnaAction("optionsBtn", null, null, "/img/medium/gears.png", (e)->{
			// Pending edits are committed before the settings dialog opens.
			currentListing.stopCellEditing();
			JDialog settings = new DLGSettings(MainView.this);
			settings.setVisible(true);
		}));
		btnSettings.setBorder(menuPanelBtnMargin);
		btnSettings.setContentAreaFilled(false);
		menuPanel.add(btnSettings);
		return scrollMenu;
	}
	/**
	 * "Delete all" runs cleanListing, which removes every sub and empties tab 0. "Delete sub" only
	 * empties the current listing and keeps its tab. Both ask for confirmation first.
	 */
	protected  JPopupMenu getBinMenu() {
		JPopupMenu binContMenu = new JPopupMenu();
		binContMenu.add(new AbstractAction(LABELS.getString("binMenu.DeleteAll")) {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				if(JOptionPane.showConfirmDialog(MainView.this, LABELS.getString("binMenu.DeleteAll.confirm.msg"),
						LABELS.getString("binMenu.DeleteAll.confirm.title"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					cleanListing();
				}
			}});
		binContMenu.add(new AbstractAction(LABELS.getString("binMenu.DeleteSub")) {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				if(JOptionPane.showConfirmDialog(MainView.this, LABELS.getString("binMenu.DeleteSub.confirm.msg"),
						LABELS.getString("binMenu.DeleteSub.confirm.title"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					((UsnaTableModel) currentListing.getModel()).clear();
				}
			}});
		return binContMenu;
	}
	/**
	 * Static, so the shared mouse handlers and transfer handler are passed in rather than read
	 * from fields.
	 */
	private static JComponent getPenPalette(MouseListener commandDClick,
							MouseMotionListener commandDrag,
							TransferHandler commandTransferHandler) {
		JPanel pensPalette = new JPanel();
		pensPalette.setLayout(new VerticalWrapLayout(0, 3, 0, 0));
		pensPalette.setBackground(Main.BG_COLOR);
		pensPalette.setBorder(BorderFactory.createTitledBorder(null, LABELS.getString("pensPaletteTitle"), TitledBorder.LEADING, TitledBorder.TOP));
		pensPalette.add(new CommandLabel(new CommandPennaPiccola(), commandDClick, commandDrag, commandTransferHandler));
		pensPalette.add(new CommandLabel(new CommandPennaMedia(), commandDClick, commandDrag, commandTransferHandler));
		pensPalette.add(new CommandLabel(new CommandPennaGrande(), commandDClick, commandDrag, commandTransferHandler));
		final JScrollPane scrollPensPalette = new JScrollPane(pensPalette, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPensPalette.setBorder(null);
		scrollPensPalette.setViewportBorder(null);
		VerticalWrapLayout.listenJScrollPane(pensPalette);
		return scrollPensPalette;
	}
	/**
	 * Returns the scroll pane; the constructor keeps its inner panel as colorPalette for
	 * setExpertMode.
	 */
	private static JComponent getColorPalette(MouseListener commandDClick,
			MouseMotionListener commandDrag,
			TransferHandler commandTransferHandler) {
		final JPanel colors = new JPanel();
		colors.setLayout(new VerticalWrapLayout(0, 3, 0, 0));
		colors.setBackground(Main.BG_COLOR);
		colors.setBorder(BorderFactory.createTitledBorder(null, LABELS.getString("colorsPaletteTitle"), TitledBorder.LEADING, TitledBorder.TOP));
		colors.add(new CommandLabel(new CommandVerde(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandBlu(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandViola(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandRosso(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandArancio(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandGiallo(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandNero(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandNullColor(), commandDClick, commandDrag, commandTransferHandler));
		colors.add(new CommandLabel(new CommandRGB(), commandDClick, commandDrag, commandTransferHandler));
		final JScrollPane scrollColorsPalette = new JScrollPane(colors, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollColorsPalette.setBorder(null);
		scrollColorsPalette.setViewportBorder(null);
		VerticalWrapLayout.listenJScrollPane(colors);
		return scrollColorsPalette;
	}
	/**
	 * The fixed command labels added here are not call labels, which is where recreateSubPanel's
	 * backward scan stops.
	 */
	private static JComponent getCommandPalette(MouseListener commandDClick,
			MouseMotionListener commandDrag,
			TransferHandler commandTransferHandler) {
		JPanel commandsPalette = new JPanel();
		commandsPalette.setLayout(new VerticalWrapLayout(0, 3, 0, 0));
		commandsPalette.setBackground(Main.BG_COLOR);
		commandsPalette.setBorder(BorderFactory.createTitledBorder(null, LABELS.getString("commandsPaletteTitle"), TitledBorder.LEADING, TitledBorder.TOP));
		commandsPalette.add(new CommandLabel(new CommandAvanti(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandDestra(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandSinistra(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandPaint(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandText(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandCicloInizio(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandCicloFine(), commandDClick, commandDrag, commandTransferHandler));
		commandsPalette.add(new CommandLabel(new CommandLetVar(), commandDClick, commandDrag, commandTransferHandler));
		final JScrollPane scrollCommandsPalette = new JScrollPane(commandsPalette, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollCommandsPalette.setBorder(null);
		scrollCommandsPalette.setViewportBorder(null);
		VerticalWrapLayout.listenJScrollPane(commandsPalette);
		return scrollCommandsPalette;
	}
}
