/*
 * Builds a modal settings dialog that copies the owner window's current preferences into Swing
 * controls and writes them back through the owner's setters only when OK is pressed. The controls
 * sit on a six-row grid: full angle (100 or 360), animation speed, expert mode, marker display,
 * multiselection default, and learning default with a button that enters learning mode directly.
 * The expert checkbox drives the two angle buttons through the static helper expertMode, both on
 * each change event and once during construction. Cancel and the window close box both dispose the
 * dialog without calling any setter.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DLGSettings extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the labelled grid in the CENTER of the content pane, while the OK/Cancel row goes to
	 * SOUTH, separated by the 10-pixel vertical gap.
	 */
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * The owner must be non-null, because its getters seed every control here and its setters are
	 * called from the OK handler; the third super argument makes the dialog modal.
	 */
	public DLGSettings(final MainView owner) {
		super(owner, Main.LABELS.getString("dlgSettings_title"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		final BorderLayout borderLayout = new BorderLayout();
		borderLayout.setVgap(10);
		getContentPane().setLayout(borderLayout);
		// Only top, bottom and right padding are set here; the left margin comes from the 20-pixel
		// left inset on each label.
		contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 5, 10));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		final GridBagLayout gbl_contentPanel = new GridBagLayout();
		// These arrays give six rows and four columns, all with zero minimum size and zero weight.
		// Extra width is shared out only through weightx on single components: column 2 gets 1.0
		// from giro360, and column 3 gets 10.0 from rdbtnAlta (btnVai's 1.0 is smaller), so
		// widening the dialog splits the surplus 1:10 between them.
		gbl_contentPanel.rowHeights = new int[] {0, 0, 0, 0, 0, 0};
		gbl_contentPanel.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
		gbl_contentPanel.columnWidths = new int[] {0, 0, 0, 0};
		gbl_contentPanel.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		contentPanel.setLayout(gbl_contentPanel);
		{
			final JLabel lblGiro = new JLabel(Main.LABELS.getString("dlgSettings_fullAngle"));
			lblGiro.setFont(new Font("Tahoma", Font.BOLD, 11));
			final GridBagConstraints gbc_lblGiro = new GridBagConstraints();
			gbc_lblGiro.fill = GridBagConstraints.VERTICAL;
			gbc_lblGiro.anchor = GridBagConstraints.WEST;
			// The 50-pixel right inset is what separates the label column from the controls; every
			// label uses the same insets, so the rows line up.
			gbc_lblGiro.insets = new Insets(5, 20, 10, 50);
			gbc_lblGiro.gridx = 0;
			gbc_lblGiro.gridy = 0;
			contentPanel.add(lblGiro, gbc_lblGiro);
		}
		final JRadioButton giro100 = new JRadioButton("100");
		final GridBagConstraints gbc_giro100 = new GridBagConstraints();
		gbc_giro100.fill = GridBagConstraints.VERTICAL;
		gbc_giro100.anchor = GridBagConstraints.WEST;
		gbc_giro100.insets = new Insets(0, 0, 5, 10);
		gbc_giro100.gridx = 1;
		gbc_giro100.gridy = 0;
		contentPanel.add(giro100, gbc_giro100);
		final JRadioButton giro360 = new JRadioButton("360");
		final GridBagConstraints gbc_giro360 = new GridBagConstraints();
		gbc_giro360.insets = new Insets(0, 0, 5, 10);
		gbc_giro360.weightx = 1.0;
		gbc_giro360.fill = GridBagConstraints.VERTICAL;
		gbc_giro360.anchor = GridBagConstraints.WEST;
		gbc_giro360.gridx = 2;
		gbc_giro360.gridy = 0;
		contentPanel.add(giro360, gbc_giro360);
		// Any stored angle other than exactly 100 selects 360, and pressing OK would then save
		// 360.
		if (MainView.getAngoloGiro() == 100) {
			giro100.setSelected(true);
		} else {
			giro360.setSelected(true);
		}
		
		final JLabel lblModalitAvanzata = new JLabel(Main.LABELS.getString("dlgSettings_expertMod"));
		lblModalitAvanzata.setFont(new Font("Tahoma", Font.BOLD, 11));
		final GridBagConstraints gbc_lblModalitAvanzata = new GridBagConstraints();
		gbc_lblModalitAvanzata.fill = GridBagConstraints.VERTICAL;
		gbc_lblModalitAvanzata.anchor = GridBagConstraints.WEST;
		gbc_lblModalitAvanzata.insets = new Insets(5, 20, 10, 50);
		gbc_lblModalitAvanzata.gridx = 0;
		gbc_lblModalitAvanzata.gridy = 2;
		contentPanel.add(lblModalitAvanzata, gbc_lblModalitAvanzata);
		final JCheckBox expertMode = new JCheckBox();
		final GridBagConstraints gbc_expertMode = new GridBagConstraints();
		gbc_expertMode.fill = GridBagConstraints.VERTICAL;
		gbc_expertMode.anchor = GridBagConstraints.WEST;
		gbc_expertMode.insets = new Insets(0, 0, 5, 5);
		gbc_expertMode.gridx = 1;
		gbc_expertMode.gridy = 2;
		contentPanel.add(expertMode, gbc_expertMode);
		expertMode.setSelected(MainView.getExpertMode());
		// A ChangeListener on a checkbox fires on every model change, such as arming or pressing,
		// not only on selection. This is harmless here because the helper only sets the enabled
		// and selected state, so repeated calls give the same result.
		expertMode.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				expertMode(giro100, giro360, expertMode.isSelected());
			}
		});
		// The listener reacts only to later changes, so this call applies expert mode once, before
		// the dialog is shown, when it starts out enabled.
		expertMode(giro100, giro360, expertMode.isSelected());

		JLabel lblSelezioneMultiplaDi = new JLabel(Main.LABELS.getString("dlgSettings_multiselect"));
		lblSelezioneMultiplaDi.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblSelezioneMultiplaDi = new GridBagConstraints();
		gbc_lblSelezioneMultiplaDi.anchor = GridBagConstraints.WEST;
		gbc_lblSelezioneMultiplaDi.fill = GridBagConstraints.VERTICAL;
		gbc_lblSelezioneMultiplaDi.insets = new Insets(5, 20, 10, 50);
		gbc_lblSelezioneMultiplaDi.gridx = 0;
		gbc_lblSelezioneMultiplaDi.gridy = 4;
		contentPanel.add(lblSelezioneMultiplaDi, gbc_lblSelezioneMultiplaDi);

		// A gridwidth of 2 lets the checkbox text span columns 1 and 2 instead of widening column
		// 1 for the rows above.
		final JCheckBox multiselectDefChk = new JCheckBox(Main.LABELS.getString("dlgSettings_Default"));
		GridBagConstraints gbc_multiselectDefChk = new GridBagConstraints();
		gbc_multiselectDefChk.gridwidth = 2;
		gbc_multiselectDefChk.fill = GridBagConstraints.VERTICAL;
		gbc_multiselectDefChk.insets = new Insets(0, 0, 5, 5);
		gbc_multiselectDefChk.anchor = GridBagConstraints.WEST;
		gbc_multiselectDefChk.gridx = 1;
		gbc_multiselectDefChk.gridy = 4;
		contentPanel.add(multiselectDefChk, gbc_multiselectDefChk);
		multiselectDefChk.setSelected(owner.getMultiselectionDefault());

		// The group makes the two angle buttons mutually exclusive from this point on. When a
		// selected button is added to a group that already holds a selection, Swing deselects the
		// added button.
		ButtonGroup group = new ButtonGroup();
		group.add(giro100);
		group.add(giro360);
		{
			final JLabel label = new JLabel(Main.LABELS.getString("dlgSettings_show_marker"));
			label.setFont(new Font("Tahoma", Font.BOLD, 11));
			final GridBagConstraints gbc_label = new GridBagConstraints();
			gbc_label.anchor = GridBagConstraints.WEST;
			gbc_label.fill = GridBagConstraints.VERTICAL;
			gbc_label.insets = new Insets(5, 20, 10, 50);
			gbc_label.gridx = 0;
			gbc_label.gridy = 3;
			contentPanel.add(label, gbc_label);
		}
		final JCheckBox showMarkers = new JCheckBox();
		final GridBagConstraints gbc_showMarkers = new GridBagConstraints();
		gbc_showMarkers.insets = new Insets(0, 0, 5, 0);
		gbc_showMarkers.fill = GridBagConstraints.VERTICAL;
		// Spanning columns 1 to 3 keeps this checkbox from affecting the width of a single column.
		gbc_showMarkers.gridwidth = 3;
		gbc_showMarkers.anchor = GridBagConstraints.WEST;
		gbc_showMarkers.gridx = 1;
		gbc_showMarkers.gridy = 3;
		showMarkers.setSelected(owner.getShowMarkers());
		contentPanel.add(showMarkers, gbc_showMarkers);
		
		{
			final JLabel lblVelocita = new JLabel(Main.LABELS.getString("dlgSettings_speed"));
			lblVelocita.setFont(new Font("Tahoma", Font.BOLD, 11));
			final GridBagConstraints gbc_lblVelocita = new GridBagConstraints();
			gbc_lblVelocita.fill = GridBagConstraints.VERTICAL;
			gbc_lblVelocita.anchor = GridBagConstraints.WEST;
			gbc_lblVelocita.insets = new Insets(5, 20, 10, 50);
			gbc_lblVelocita.gridx = 0;
			gbc_lblVelocita.gridy = 1;
			contentPanel.add(lblVelocita, gbc_lblVelocita);
		}
		final JRadioButton rdbtnLenta = new JRadioButton(Main.LABELS.getString("dlgSettings_speed_Slow"));
		GridBagConstraints gbc_rdbtnLenta = new GridBagConstraints();
		gbc_rdbtnLenta.anchor = GridBagConstraints.WEST;
		gbc_rdbtnLenta.fill = GridBagConstraints.VERTICAL;
		gbc_rdbtnLenta.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnLenta.gridx = 1;
		gbc_rdbtnLenta.gridy = 1;
		contentPanel.add(rdbtnLenta, gbc_rdbtnLenta);

		final JRadioButton rdbtnMedia = new JRadioButton(Main.LABELS.getString("dlgSettings_speed_Medium"));
		GridBagConstraints gbc_rdbtnMedia = new GridBagConstraints();
		gbc_rdbtnMedia.anchor = GridBagConstraints.WEST;
		gbc_rdbtnMedia.fill = GridBagConstraints.VERTICAL;
		gbc_rdbtnMedia.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnMedia.gridx = 2;
		gbc_rdbtnMedia.gridy = 1;
		contentPanel.add(rdbtnMedia, gbc_rdbtnMedia);

		final JRadioButton rdbtnAlta = new JRadioButton(Main.LABELS.getString("dlgSettings_speed_fast"));
		GridBagConstraints gbc_rdbtnAlta = new GridBagConstraints();
		gbc_rdbtnAlta.weightx = 10.0;
		gbc_rdbtnAlta.anchor = GridBagConstraints.WEST;
		gbc_rdbtnAlta.fill = GridBagConstraints.VERTICAL;
		gbc_rdbtnAlta.insets = new Insets(0, 0, 5, 10);
		gbc_rdbtnAlta.gridx = 3;
		gbc_rdbtnAlta.gridy = 1;
		contentPanel.add(rdbtnAlta, gbc_rdbtnAlta);

		// The group is filled before the initial speed is selected below, so exactly one speed
		// button ends up selected.
		ButtonGroup groupV = new ButtonGroup();
		groupV.add(rdbtnLenta);
		groupV.add(rdbtnMedia);
		groupV.add(rdbtnAlta);
		{
			final JLabel lblApprendimento = new JLabel(Main.LABELS.getString("dlgSettings_learnMod"));
			lblApprendimento.setOpaque(true);
			lblApprendimento.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
			lblApprendimento.setBackground(Color.ORANGE);
			lblApprendimento.setFont(new Font("Tahoma", Font.BOLD, 11));
			final GridBagConstraints gbc_lblApprendimento = new GridBagConstraints();
			gbc_lblApprendimento.fill = GridBagConstraints.BOTH;
			gbc_lblApprendimento.anchor = GridBagConstraints.WEST;
			gbc_lblApprendimento.insets = new Insets(5, 20, 10, 50);
			gbc_lblApprendimento.gridx = 0;
			gbc_lblApprendimento.gridy = 5;
			contentPanel.add(lblApprendimento, gbc_lblApprendimento);
		}
		final JCheckBox learnDefChk = new JCheckBox(Main.LABELS.getString("dlgSettings_Default"));
		final GridBagConstraints gbc_learnDefChk = new GridBagConstraints();
		gbc_learnDefChk.fill = GridBagConstraints.VERTICAL;
		gbc_learnDefChk.insets = new Insets(0, 0, 0, 5);
		gbc_learnDefChk.gridx = 1;
		gbc_learnDefChk.gridy = 5;
		learnDefChk.setSelected(owner.getLearningDefault());
		contentPanel.add(learnDefChk, gbc_learnDefChk);
		{
			final JButton btnVai = new JButton(Main.LABELS.getString("dlgSettings_golearn"));
			// This handler only asks the owner to switch to learning mode. It neither saves the
			// other controls nor closes the dialog.
			btnVai.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					owner.gotoLearningMode();
				}
			});
			final GridBagConstraints gbc_btnVai = new GridBagConstraints();
			gbc_btnVai.weightx = 1.0;
			gbc_btnVai.fill = GridBagConstraints.VERTICAL;
			gbc_btnVai.anchor = GridBagConstraints.WEST;
			gbc_btnVai.gridx = 3;
			gbc_btnVai.gridy = 5;
			contentPanel.add(btnVai, gbc_btnVai);
		}
		// Only the slow and medium delays map to their buttons. Any other stored delay shows as
		// fast, and pressing OK then saves it as DELAY_FAST.
		if(owner.getAnimationDelay() == Executor.DELAY_SLOW){
			rdbtnLenta.setSelected(true);
		}else
			if(owner.getAnimationDelay() == Executor.DELAY_MEDIUM){
				rdbtnMedia.setSelected(true);
			}else{
				rdbtnAlta.setSelected(true);
			}
		{
			{
				final JPanel buttonPane = new JPanel();
				buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
				getContentPane().add(buttonPane, BorderLayout.SOUTH);
				{
					final JButton okButton = new JButton(Main.LABELS.getString("dlgOK"));
					okButton.setIcon(new ImageIcon(DLGSettings.class.getResource("/img/medium/button-check.png")));
					// Each setting is written through the owner in turn, and only then is the
					// dialog disposed, so closing any other way discards every change made in the
					// controls.
					okButton.addActionListener(e -> {
						owner.setMultiselectionDefault(multiselectDefChk.isSelected());
						owner.setShowMarkers(showMarkers.isSelected());
						owner.setExpertMode(expertMode.isSelected());
						// The delays written here must match the values tested when the dialog
						// opens.
						if(rdbtnLenta.isSelected()){
							owner.setAnimationDelay(Executor.DELAY_SLOW);
						}else
							if(rdbtnMedia.isSelected()){
								owner.setAnimationDelay(Executor.DELAY_MEDIUM);
							}else
								if(rdbtnAlta.isSelected()){
									owner.setAnimationDelay(Executor.DELAY_FAST);
								}
						// If expert mode was switched on while the dialog was open, the helper has
						// already selected 360, so 360 is the value stored.
						if(giro100.isSelected()){
							owner.setAngoloGiro(100);
						}else if(giro360.isSelected()){
							owner.setAngoloGiro(360);
						}
						owner.setLearningDefault(learnDefChk.isSelected());
						dispose();
					});
					buttonPane.add(okButton);
					// Pressing Enter anywhere in the dialog triggers this OK handler.
					getRootPane().setDefaultButton(okButton);
				}
				{
					final JButton cancelButton = new JButton(Main.LABELS.getString("dlgCancel"));
					cancelButton.setIcon(new ImageIcon(DLGSettings.class.getResource("/img/medium/button-cross.png")));
					// Cancel does the same as the close box under DISPOSE_ON_CLOSE: it disposes
					// without touching the owner.
					cancelButton.addActionListener(e -> dispose());
					cancelButton.setActionCommand("Cancel");
					buttonPane.add(cancelButton);
				}
			}
		}
		// The dialog is packed only after every component is added, so its size matches the grid's
		// preferred size; it is then positioned relative to the owner window.
		pack();
		setLocationRelativeTo(owner);
	}
	/**
	 * Turning expert mode on disables both angle buttons and forces 360. Turning it off re-enables
	 * them but keeps the current selection, so an earlier choice of 100 is not restored. The
	 * helper is static and changes only the two buttons passed in.
	 */
	private static void expertMode(JRadioButton giro100, JRadioButton giro360, boolean expert) {
		if (expert) {
			giro100.setEnabled(false);
			giro360.setEnabled(false);
			giro360.setSelected(true);
		} else {
			giro100.setEnabled(true);
			giro360.setEnabled(true);
		}
	}
}
