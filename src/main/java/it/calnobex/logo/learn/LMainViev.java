/*
 * Runs the learning-mode window, a MainView that loads one LearnModule per level and hands it the
 * execution and painting events. LMarcoCanvas reports the start of a run, each animation step, and
 * the background and foreground passes of every paint here, and each is forwarded to
 * currentModule. When a run ends, the module judges it, and a pass may unlock the next level.
 * maxLevel is the highest unlocked level: it decides which of the twelve level buttons are enabled
 * and whether the message dialog offers a next-level button. Properties are loaded through diskIO
 * in initialize and stored in closing, which the switch to normal mode also calls.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.DiskIO;
import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.view.CommandLabel;
import it.calnobex.logo.view.MainView;
import it.calnobex.logo.view.MarcoCanvas;
import it.calnobex.swing.VerticalWrapLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Main window for learning mode. Each level is a LearnModule subclass loaded by name as
 * it.calnobex.logo.learn.module<N>.Module.
 */
public class LMainViev extends MainView {
	private static final long serialVersionUID = 1L;
	/**
	 * Module of the level being played; null until a gotoLevel succeeds. The delegating methods
	 * below use it without a null check.
	 */
	private LearnModule currentModule;
	/**
	 * A single dialog shared by every level, created on the first getDLGMessage call.
	 */
	private DLGMessage msgDlg = null;
	/**
	 * Highest unlocked level; setMaxLevel only ever raises it.
	 */
	private int maxLevel;
	private LMarcoCanvas drawingCanvas;
	/**
	 * Level buttons, where list index equals level number; filled in getMenuPalette.
	 */
	private ArrayList<JButton> levButtons;
	
	public LMainViev(DiskIO diskIO) {
		super(diskIO);
		setAngoloGiro(360);
		setShowMarkers(true);
		setAnimationDelay(Executor.DELAY_MEDIUM);
		
		// Opens the highest unlocked level, using maxLevel as it stands once the superclass
		// constructor has returned.
		gotoLevel(maxLevel);
	}

	/**
	 * Shows only the palette CommandLabels whose command's exact class is listed, so subclasses
	 * don't match, and hides the rest. With no arguments every label keeps its current visibility.
	 * Palette components that aren't CommandLabels are left alone.
	 */
	public void setVisibleCommands(Class<?>... visibleCommands) {
		if(visibleCommands.length > 0) {
			List<Class<?>> coms = Arrays.asList(visibleCommands);
			for(int i=0; i<commandsPalette.getComponentCount(); i++) {
				Component c = commandsPalette.getComponent(i);
				if(c instanceof CommandLabel) {
					c.setVisible(coms.contains(((CommandLabel)c).getCommand().getClass()));
				}
			}
		}
		commandsPalette.repaint();
	}
	
	public void subEnabled(boolean enabled) {
		subsTabPane.setEnabled(enabled);
	}
	/**
	 * Called by LMarcoCanvas when an animated run begins, before the first frame is painted.
	 */
	public void executionStart(List<Command> listing, Executor exe) {
		currentModule.executionStarting(exe, listing);
	}

	/**
	 * Called for each frame painted while the animation is still running.
	 */
	public void executionStep(List<Command> listing, Executor exe) {
		currentModule.executionStep(exe, listing);
	}

	public void executionTerminated(List<Command> listing, Executor exe) {
		super.executionTerminated(listing, exe);
		// The module's verdict is deferred to the event thread. A listing of one command or none
		// is never judged, so it can't complete a level.
		SwingUtilities.invokeLater(() -> {
			if(listing.size() > 1 && currentModule.executionTerminated(exe, listing)) {
				levelCompleted();
			}
		});
	}

	protected void initialize() {
		diskIO.setLearnProperties(this);
	}
	protected void animateLogo(MarcoCanvas drawingCanvas) {}
	protected void closing() {	
		diskIO.storeLearnProperties(this);
	}

	protected JComponent getMenuPalette() {
		Border menuPanelBtnMargin = BorderFactory.createEmptyBorder(0,0,0,8);

		JPanel menuPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Main.BG_COLOR);
		buttonPanel.setBorder(BorderFactory.createTitledBorder(null, Main.LABELS.getString("actionsPaletteTitle"), TitledBorder.LEADING, TitledBorder.TOP));
		buttonPanel.setLayout(new VerticalWrapLayout(0, 3, 0, 0));
		JLabel cestino = new JLabel(Main.LABELS.getString("binBtn"));
		cestino.setToolTipText(Main.LABELS.getString("binBtnTootip"));
		cestino.setIcon(new ImageIcon(getClass().getResource("/img/medium/bin.png")));
		cestino.setName("binBtn");
		cestino.setTransferHandler(commandTransferHandler);
		cestino.setBorder(menuPanelBtnMargin);
		cestino.setComponentPopupMenu(getBinMenu());
		buttonPanel.add(cestino);
		
		JScrollPane scrollMenu = new JScrollPane(buttonPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollMenu.setMinimumSize(new Dimension(0, 50));
		scrollMenu.setBorder(null);
		scrollMenu.setViewportBorder(null);
		VerticalWrapLayout.listenJScrollPane(buttonPanel);

				
		// The selection toggle switches the command list between single and multiple selection.
		tglbtnSelezione.setSelected(false);
		tglbtnSelezione.setToolTipText(Main.LABELS.getString("selectionBtnTootip"));
		tglbtnSelezione.addActionListener(e -> {
			setListMultiselectionMode(tglbtnSelezione.isSelected());
		});
		tglbtnSelezione.setBorder(menuPanelBtnMargin);
		tglbtnSelezione.setContentAreaFilled(false);
		tglbtnSelezione.setSelectedIcon(new ImageIcon(getClass().getResource("/img/medium/Selection_multi.png")));
		tglbtnSelezione.setIcon(new ImageIcon(getClass().getResource("/img/medium/Selection_sing.png")));
		tglbtnSelezione.setRolloverEnabled(false);
		buttonPanel.add(tglbtnSelezione);
	
		buttonPanel.add(Box.createVerticalStrut(24));
		JButton btnInfo = new JButton(new UsnaAction("infoAppBtn", null, null, "/img/medium/information-balloon.png", e -> {
			Main.infoMsg(LMainViev.this);
		}));
		btnInfo.setBorder(menuPanelBtnMargin);
		btnInfo.setContentAreaFilled(false);
		buttonPanel.add(btnInfo);
		menuPanel.add(scrollMenu, BorderLayout.CENTER);

		JPanel levelsPanel = new JPanel(new GridLayout(0, 4, 0, 1));
		JPanel learnPanel = new JPanel(new BorderLayout());
		learnPanel.setBorder(BorderFactory.createTitledBorder(null, Main.LABELS.getString("learn_levels"), TitledBorder.LEADING, TitledBorder.TOP));
		levelsPanel.setOpaque(false);
		learnPanel.setBackground(Main.BG_COLOR);
		
		levButtons = new ArrayList<JButton>();
		// Twelve buttons labelled 0 to 11, laid out four per row.
		for(int l=0; l<12; l++) {
			addLevelButton(l, levelsPanel);
		}
		
		learnPanel.add(levelsPanel, BorderLayout.CENTER);
		
		JButton prodMode = new JButton(Main.LABELS.getString("learn_prod_mode"));
		prodMode.setToolTipText(Main.LABELS.getString("learn_prod_mode_Tootip"));
		prodMode.addActionListener(evt -> {
			if(JOptionPane.showConfirmDialog(LMainViev.this, Main.LABELS.getString("learn_gotoprod.msg"), Main.LABELS.getString("learn_gotoprod.title"), 
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				// Learn properties are stored before the normal MainView opens on the same diskIO
				// and this window is disposed.
				closing();
				JFrame mw = new MainView(diskIO);
				mw.setVisible(true);
				LMainViev.this.dispose();
			}
		});
		JButton reset = new JButton(Main.LABELS.getString("learn_reset"));
		// Reset re-runs init on the current module, which clears the listing and canvas without
		// changing the level.
		reset.addActionListener(e -> { currentModule.init(this); });
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 2));
		buttonsPanel.setOpaque(false);
		buttonsPanel.add(reset);
		buttonsPanel.add(prodMode);
		learnPanel.add(buttonsPanel, BorderLayout.SOUTH);
		menuPanel.add(learnPanel, BorderLayout.NORTH);
		return menuPanel;
	}

	@Override
	public LMarcoCanvas getCanvas(JScrollPane scrollDrawing) {
		// Created once. scrollDrawing matters only on the first call, so later calls, such as
		// those from LearnModule.init that pass null, get the same canvas.
		if(drawingCanvas == null) {
			drawingCanvas = new LMarcoCanvas(this, scrollDrawing);
		}
		return drawingCanvas;
	}
	
	private void addLevelButton(int level, JComponent panel) {
		Border btnMargin = BorderFactory.createEmptyBorder(5,0,5,0);
		JButton btn = new JButton(level+"");
		btn.setBorder(btnMargin);
		btn.setBackground(Main.BG_LIST_COLOR);
		btn.setFont(btn.getFont().deriveFont(Font.BOLD));
		btn.addActionListener(e -> { gotoLevel(level); });
		panel.add(btn);
		levButtons.add(btn);
	}
			
	@SuppressWarnings("unchecked")
	public void gotoLevel(int level) {
		try {
			// A level with no module class, such as 12 reached by gotoNextLevel from 11, is
			// reported through errorMsg. currentModule and the highlighted button then stay as they
			// were.
			Class<LearnModule> newModuleClass = (Class<LearnModule>)Class.forName("it.calnobex.logo.learn.module"+level+".Module");
			for(JButton b: levButtons) {
				// Buttons are matched by label text, which addLevelButton sets to the level
				// number.
				b.setBackground(b.getText().equals(""+level) ? Color.GREEN : Main.BG_LIST_COLOR);
			}
			// Choosing the level already open only reopens its dialog; the module is neither
			// recreated nor reset.
			if(currentModule != null && currentModule.getClass() == newModuleClass) {
				currentModule.showMsg();
			}
			else {
				currentModule = newModuleClass.newInstance();
				// setlevel and init are deferred until the current event has been handled.
				SwingUtilities.invokeLater(() -> { 
					currentModule.setlevel(level); 
					currentModule.init(this); 
				});
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			Main.errorMsg(e);
		}
	}
	
	public void gotoNextLevel() {
		gotoLevel(currentModule.getlevel() + 1);		
	}
		
	public void levelCompleted() {
		// Only passing the highest unlocked level unlocks another. With maxLevel 3, passing level
		// 3 raises it to 4 and enables button 4, while passing level 2 changes nothing.
		if(maxLevel == currentModule.getlevel()) {
			setMaxLevel(maxLevel + 1);
		}
	}
	
	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int level) {
		// A lower or equal level leaves maxLevel alone, but the buttons are always refreshed so
		// that indices 0 through maxLevel are enabled.
		if(level > maxLevel) {			
			maxLevel = level;
		}
		for(int i=0; i < levButtons.size(); i++) {
			levButtons.get(i).setEnabled(i <= maxLevel);
		}
	}
	/**
	 * Called after the image is cleared and before the program is drawn, so the module background
	 * lies under the program's lines.
	 */
	public void canvasRendering(Graphics2D graphics, Executor exe) {
		currentModule.drawBG(graphics, exe);
	}
	
	/**
	 * Called after the program and any fills are drawn, so the module foreground lies on top.
	 */
	public void canvasRendered(Graphics2D graphics, Executor exe) {
		currentModule.drawFG(graphics, exe);
	}
	
	public void runProgram() {
		// Triggers the run button's first listener directly, passing a null event.
		runBtn.getActionListeners()[0].actionPerformed(null);
	}
	
	public DLGMessage getDLGMessage() {
		if(msgDlg == null) {
			msgDlg = new DLGMessage(this);
		}
		// The next button is offered only when a higher level is already unlocked; showResultMsg
		// turns it on after a pass.
		msgDlg.nextBtnActive(currentModule.getlevel() < maxLevel);
		return msgDlg;
	}	
}
