/*
 * Builds the shared part of an SWT print-choice dialog. The dialog has a check-box tree of items
 * to print, options for default printer, PDF output, PDF viewer, landscape labels, barcode and
 * copy count, and OK/Cancel buttons. Subclasses supply the OK action and extra controls:
 * createControls calls createControlsSpecial before the base layout and
 * createControlsSpecialLayout after it. Per-item check states, copies, barcode and email choices
 * are saved in the DialogSettings file at specificPrintFile and restored by getThenSetInTreeItems,
 * while general options go through getDefaultValue and setDefaultValue. Each item's settings key
 * comes from its data type, in the same way when saving and when restoring.
 */
package ca.ralvivio.controls;

import ca.ralvivio.controls.form.FormButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.framework.Bundle;

/**
 * Classe de base pour la boite de dialogue de sélection des objets à imprimer
 */
public abstract class BasePrintDialog {
	
	/**
	 * Message texts are resolved once, when the class loads; the protected ones are for subclasses
	 * and the private ones label the base controls.
	 */
	protected static final String _NE_PAS_REPONDRE_A_CE_COURRIEL = Messages.getString("PrintDialog._NE_PAS_REPONDRE_A_CE_COURRIEL");
	protected static final String COURRIEL = Messages.getString("PrintDialog.TRANSMETTRE_PAR_COURRIEL_AU_MEDECIN");
	 
	private static final String ENTER_POUR_LANCER_LIMPRESSION = Messages.getString("BasePrintDialog.ENTER_POUR_LANCER_LIMPRESSION");
	private static final String LECTEUR_PDF_INTERNE = Messages.getString("BasePrintDialog.LECTEUR_PDF_INTERNE");
	private static final String LECTEUR_SUMATRAPDF_INTERNE = Messages.getString("BasePrintDialog.LECTEUR_SUMATRAPDF_INTERNE");
	private static final String ETIQUETTES_EN_PAYSAGE = Messages.getString("BasePrintDialog.ETIQUETTES_EN_PAYSAGE");
	private static final String DOSSIER_CODE_BAR = Messages.getString("BasePrintDialog.DOSSIER_CODE_BAR");
	private static final String NOMBRE_DE_COPIES__ = Messages.getString("BasePrintDialog.NOMBRE_DE_COPIES__");
	
	protected static final String SORTIR_EN_PDF = Messages.getString("BasePrintDialog.SORTIR_EN_PDF");
	protected static final String IMPRIMER = Messages.getString("BasePrintDialog.IMPRIMER");
	protected static final String CHOIX_IMPRESSION = Messages.getString("BasePrintDialog.CHOIX_IMPRESSION");
	protected static final String UTILISER_LIMPRIMANTE_PAR_DEFAUT = Messages.getString("BasePrintDialog.UTILISER_LIMPRIMANTE_PAR_DEFAUT");
	protected static final String ANNULER = Messages.getString("BasePrintDialog.ANNULER");
	
	//-------------------------------------------------------------------------------
	/**
	 * Le séparateur de fichier selon le système d'expoitation
	 */
	protected static String sep = System.getProperty("file.separator");
	/**
	 * Indique si l'on doit transmettre le courriel au professionnel
	 */
	protected boolean sendProfessionnalEmail = false;
	/**
	 * Label des heures
	 */
	protected Label lblHeures;
	/**
	 * Texte requérant pour l'heure
	 */
	protected MaskedText txtHre1;
	/**
	 * Texte requérant pour l'heure
	 */
	protected MaskedText txtHre2;
	/*
	 * Controls de la boîte de dialogue et leur état respectifs
	 */
	protected Shell shell;
	
	/**
	 * Its label switches between IMPRIMER and SORTIR_EN_PDF in the chkPdf listener and in
	 * getDefaultValue, following the PDF choice.
	 */
	protected Button btnOk;
	public Button chkPdf;
	public Button chkUseDefaultPrinter;
	/**
	 * Not created in this class; createControls lays it out only when sendProfessionnalEmail is
	 * true, and getThenSetInTreeItems and the save path skip it while it is null.
	 */
	public Button chkCourriel;
	
	/**
	 * Stays null unless a subclass creates it in createControlsSpecial; when present it is placed
	 * below the tree group, or below chkCourriel.
	 */
	protected Button chkDpactiveUniquement = null;
	protected Button chkWithCodeBar;
	/**
	 * Must be set before createControls: when false, chkWithCodeBar is never created and the saved
	 * barcode choice is not read back, although isWithCodeBar is still saved as "WITH_CODEBAR".
	 */
	protected boolean showWithCodeBar = false;
	protected boolean isWithCodeBar = false;
	
	protected Spinner spnCopies;
	/**
	 * Mirrors chkPdf: it sets that box's initial state in createControls, and while it is false
	 * both viewer boxes are disabled.
	 */
	public boolean boolisPdf = false;
	public Color white;
	
	/**
	 * Kept in step by the spinner's modify listener, so it stays within the spinner's range of 1
	 * to 99.
	 */
	protected int nombreDeCopies = 1; // valeur par défaut
	
	protected Button chkLandscape;
	public boolean isLandscape = false;
	protected Button chkInternalPdfViewer;
	/**
	 * Created only on Windows and null elsewhere, which is why every use of it is null-checked.
	 */
	protected Button chkSumatraPdfViewer;
	
	protected Composite compositeOptionnel;
	
	/**
	 * Values of useInternalPdfViewer; setDefaultValue stores them as an integer under
	 * "usePdfviewer".
	 */
	public static final int EXTERNE_PDF_VIEWER = 0;
	public static final int INTERNAL_PDF_VIEWER = 1;
	public static final int SUMATRA_PDF_VIEWER = 2;
	
	/**
	 * The internal and Sumatra boxes act as exclusive choices: checking one unchecks the other,
	 * and with neither checked the value falls back to EXTERNE_PDF_VIEWER.
	 */
	public int useInternalPdfViewer = EXTERNE_PDF_VIEWER;
	
	/**
	 * Every item made by addTreeItem, at any depth, in creation order; the save path walks it.
	 * createControls replaces it with an empty list, so items must be added after that call.
	 */
	public ArrayList<TreeItem> lstTreeItem;
	protected TreeItem treeChoiceItem;
	protected Tree treeChoice;
	/**
	 * Holds per-item states, copies, barcode and email choices. It must be set before the tree is
	 * loaded or saved, because both build a File from it whenever doAutomaticCheckItem is true.
	 */
	protected String specificPrintFile;
	/**
	 * File for the general options; getDefaultValue replaces it whenever it is given a non-null
	 * name.
	 */
	protected String defaultPrintFile;
	/**
	 * Cache of the printer map; null until the first lookup, and never null after it.
	 */
	protected Properties printersList = null;
	/**
	 * Width and height, in pixels, given to the tree.
	 */
	protected int[] size = new int[] { 450, 375 };
	/**
	 * When false, tree states are neither restored nor saved, but setDefaultValue still runs when
	 * choices are saved.
	 */
	protected boolean doAutomaticCheckItem = true;
	/**
	 * Time of the last tree selection event, used to drop events that follow each other within 30
	 * ms.
	 */
	protected long lastSelction = Calendar.getInstance().getTimeInMillis();
	/**
	 * The control that the next widget in the vertical layout attaches below; subclasses can read
	 * it in createControlsSpecialLayout.
	 */
	protected Control lastControl;
	protected ExecutorService executor = Executors.newFixedThreadPool(2);

	// methods
	protected abstract void onOk();
	/**
	 * Called for each tree item while saving, with the settings before they are written, so a
	 * subclass can add its own keys.
	 */
	protected abstract void setPrintChoiceSpecial(final TreeItem treeItem, DialogSettings printInfo);
	/**
	 * Called for each top-level Long item on restore, with the expanded flag read from the
	 * "<id>STATUS" key.
	 */
	protected abstract void getPrintChoiceSpecial(final TreeItem treeItem, boolean expanded);
	protected abstract void createControlsSpecial(Composite parent);
	protected abstract void createControlsSpecialLayout();
	
	// concrete methods
	
	/**
	 * Créer la boite de dialogue
	 * @param parent le composite parent
	 */
	protected void createControls(Composite parent) {
		
		// Shared by the tree and the copies spinner so Enter in either runs onOk; the action is
		// taken on key release.
		final KeyListener keyOk = new KeyListener() {
			public void keyPressed(final KeyEvent ke) {
				// GTK's tree toggles the focused row's box on Enter: the key is kept from it, so
				// the choices printed are the ones shown.
				if (ke.character == '\r' && ke.widget instanceof Tree && !ControlsPlugin.ON_WIN && !ControlsPlugin.ON_MAC) {
					ke.doit = false;
				}
			}

			public void keyReleased(final KeyEvent ke) {
				if (ke.character == '\r') {
					onOk();
				}
			}
		};
		// A fresh list for this dialog; items created before this point would not be saved.
		this.lstTreeItem = new ArrayList<TreeItem>();
		
		final FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		parent.setBackground(this.white);
		Group grpChoice = new Group(parent, SWT.NONE);
		grpChoice.setBackground(this.white);
		grpChoice.setText(CHOIX_IMPRESSION);
		grpChoice.setLayout(new FormLayout());
		
		// SWT.CHECK gives each row a box, and the listeners below keep parents and children in
		// step.
		this.treeChoice = new Tree(grpChoice, SWT.MULTI | SWT.CHECK | SWT.H_SCROLL);
		this.treeChoice.setToolTipText(ENTER_POUR_LANCER_LIMPRESSION);
		this.treeChoice.addKeyListener(keyOk);

		this.chkUseDefaultPrinter = new Button(parent, SWT.CHECK);
		this.chkUseDefaultPrinter.setBackground(this.white);
		this.chkUseDefaultPrinter.setSelection(false);
		this.chkUseDefaultPrinter.setText(UTILISER_LIMPRIMANTE_PAR_DEFAUT);
		
		this.chkPdf = new Button(parent, SWT.CHECK);
		this.chkPdf.setBackground(this.white);
		this.chkPdf.setSelection(this.boolisPdf);
		this.chkPdf.setText(SORTIR_EN_PDF);
		this.chkPdf.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Turning PDF on enables the viewer choices and relabels the OK button; turning it
				// off disables them again.
				boolisPdf = ((Button) e.widget).getSelection();
				chkInternalPdfViewer.setEnabled(boolisPdf);
				if(chkSumatraPdfViewer != null)
					chkSumatraPdfViewer.setEnabled(boolisPdf);
				btnOk.setText(boolisPdf ? SORTIR_EN_PDF : IMPRIMER);
			};
		});

		this.chkInternalPdfViewer = new Button(parent, SWT.CHECK);
		this.chkInternalPdfViewer.setBackground(this.white);
		this.chkInternalPdfViewer.setSelection(false);
		this.chkInternalPdfViewer.setText(LECTEUR_PDF_INTERNE);
		this.chkInternalPdfViewer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final boolean selected = ((Button) e.widget).getSelection();
				// Worked cases: internal checked unchecks Sumatra and gives 1; internal unchecked
				// while Sumatra is still checked gives 2; both unchecked gives 0. Without the
				// Sumatra box only 1 or 0 is possible.
				boolean sumatra = false;
				if(chkSumatraPdfViewer != null) {
					if(selected)
						chkSumatraPdfViewer.setSelection(false);
					sumatra = chkSumatraPdfViewer.getSelection();
				}
				useInternalPdfViewer = selected ? INTERNAL_PDF_VIEWER : sumatra ? SUMATRA_PDF_VIEWER :  EXTERNE_PDF_VIEWER;
			};
		});
		// Only Windows offers the Sumatra viewer choice.
		if(ControlsPlugin.ON_WIN) {
			this.chkSumatraPdfViewer = new Button(parent, SWT.CHECK);
			this.chkSumatraPdfViewer.setBackground(this.white);
			this.chkSumatraPdfViewer.setSelection(false);
			this.chkSumatraPdfViewer.setText(LECTEUR_SUMATRAPDF_INTERNE);
			this.chkSumatraPdfViewer.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					final boolean selected = ((Button) e.widget).getSelection();
					if(selected)
						chkInternalPdfViewer.setSelection(false);
					final boolean useInternal = chkInternalPdfViewer.getSelection();
					// Mirror of the internal box's listener, with the two boxes' roles swapped.
					useInternalPdfViewer = selected ? SUMATRA_PDF_VIEWER : useInternal ?  INTERNAL_PDF_VIEWER : EXTERNE_PDF_VIEWER;
				}
			});
		}
		
		this.chkLandscape = new Button(parent, SWT.CHECK);
		this.chkLandscape.setBackground(this.white);
		this.chkLandscape.setSelection(false);
		this.chkLandscape.setText(ETIQUETTES_EN_PAYSAGE);
		this.chkLandscape.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setLandscape(((Button) e.widget).getSelection());
			}
		});

		// The barcode box exists only when showWithCodeBar was set before this call.
		if(showWithCodeBar) {
			this.chkWithCodeBar = new Button(parent, SWT.CHECK);
			this.chkWithCodeBar.setBackground(this.white);
			this.chkWithCodeBar.setSelection(false);
			this.chkWithCodeBar.setText(DOSSIER_CODE_BAR);
			this.chkWithCodeBar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					setWithCodeBar(((Button) e.widget).getSelection());
				}
			});
		}
		final Label lblCopies = new Label(parent, SWT.NONE);
		lblCopies.setBackground(this.white);
		lblCopies.setText(NOMBRE_DE_COPIES__);
		this.spnCopies = new Spinner(parent, SWT.BORDER);
		// Arguments: selection 1, minimum 1, maximum 99, no decimal digits, step 1, page step 10.
		this.spnCopies.setValues(1, 1, 99, 0, 1, 10);
		this.spnCopies.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// The modify event also fires on typing, so the copy count follows the field and
				// not only the arrow buttons.
				setNombreDeCopies(((Spinner) e.getSource()).getSelection());
			}
		});

		this.spnCopies.addKeyListener(keyOk);

		this.compositeOptionnel = new Composite(parent, 2051);
		this.compositeOptionnel.setLayout(new FormLayout());

		this.btnOk = new Button(parent, SWT.PUSH);
		this.btnOk.setText(IMPRIMER);
		this.btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				onOk();
			}
		});

		final Button btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText(ANNULER);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				onCancel();
			}
		});

		
		// Updates labels and check states whenever an item's box changes, both from the platform
		// and from the synthetic events sent by the mouse handler below.
		this.treeChoice.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(final SelectionEvent e) {
				final long eventTime = Calendar.getInstance().getTimeInMillis();
				final long difference = eventTime - lastSelction;
				lastSelction = eventTime;
				// The timestamp is updated before this test, so every event in a fast burst is
				// dropped: with events at 0, 20 and 45 ms, the second (20 ms gap) and third (25 ms
				// gap) are ignored.
				if(difference < 30)
					return;
				final TreeItem item = (TreeItem) e.item;
				// A grayed (partly checked) parent that gets a check event becomes fully checked
				// here, and its children are checked below because it is no longer grayed.
				if (item.getChecked()) {
					if(item.getGrayed()) {
						item.setGrayed(false);
					}
					else if(item.getItemCount() > 0){
						// Labels come from the base text kept under "T"; a fully checked parent
						// with 3 children reads "(3)" followed by that text.
						item.setText("("+item.getItemCount()+")"+((String) item.getData("T")));
					}
				}
				else {
					if(item.getItemCount() > 0) {
						item.setText(((String) item.getData("T")));
					}
				}
				if (item.getChecked() ) {
					if(!item.getGrayed()) {
						setChildItemsStatusChecked(item, true);
					}
				}
				else {
					// Unchecking clears every direct child, whatever its own state.
					setChildItemsStatusChecked(item, false);
				}
				// Recomputes the parent from its children, one level up only.
				setParentItemStatusChecked(item);
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
		
		// Hit-tests clicks by coordinates so that clicking a row's text also toggles its box.
		// Indent offsets are 39 + level × 19 pixels, that is 39, 58 and 77 for levels 0, 1 and 2.
		// On macOS, clicks left of x = 30 are ignored, and parent rows are not toggled here.
		this.treeChoice.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(final MouseEvent e) {
				int level = 0;
				final Tree tree = ((Tree) e.widget);
				if(ControlsPlugin.ON_MAC && e.x < 30) {
					return;
				}
				int xValue = 39;
				for(TreeItem item : tree.getItems()) {
					// Each row starts again from its own level's offset.
					xValue = 39;
					if(item.getItemCount() != 0) {
						// A row counts as hit when the click is right of its offset and inside its
						// bounds, less 2 pixels at the bottom; for example, x = 60 on a level-1
						// row passes because 60 > 58.
						if(!ControlsPlugin.ON_MAC && e.x > xValue && e.y > (item.getBounds().y) && (e.y < (item.getBounds().y+item.getBounds().height -2))) {
							if(item.getChecked()) {
								item.setChecked(false);
								item.setGrayed(false);
								item.setText(((String) item.getData("T")));
							}
							else {
								item.setChecked(true);
								item.setGrayed(false);
								item.setText("("+item.getItemCount()+")"+((String) item.getData("T")));
							}
							// Parent rows are updated here directly (box, "(n)" label and direct
							// children) without a selection event.
							setChildItemsStatusChecked(item, item.getChecked());
						}
						level = 1;
						xValue = 39 + ( + level * 19);
						for(TreeItem subItem1 : item.getItems()) {
							level = 1;
							xValue = 39 + ( + level * 19);
							if(subItem1.getItemCount() != 0) {
								if(!ControlsPlugin.ON_MAC &&  e.x > xValue && e.y > (subItem1.getBounds().y) && (e.y < (subItem1.getBounds().y+subItem1.getBounds().height -2))) {
									if(subItem1.getChecked()) {
										subItem1.setChecked(false);
										subItem1.setGrayed(false);
										subItem1.setText(((String) subItem1.getData("T")));
									}
									else {
										subItem1.setChecked(true);
										subItem1.setGrayed(false);
										subItem1.setText("("+subItem1.getItemCount()+")"+((String) subItem1.getData("T")));
									}
									setChildItemsStatusChecked(subItem1, subItem1.getChecked());
								}
								level = 2;
								xValue = 39 + ( + level * 19);
								// Only leaves at level 2 are handled; level-2 rows with children
								// and anything deeper get no click handling here.
								for(TreeItem subItem2 : subItem1.getItems()) {
									if(subItem2.getItemCount() == 0) {
										if(e.x > (39+( + level * 19)) && e.y > (subItem2.getBounds().y) && (e.y < (subItem2.getBounds().y+subItem2.getBounds().height))) {
											Event event = new Event();
											event.item = subItem2;
											event.widget = tree;
											// The box is toggled before notifying, so the
											// selection listener sees the new state in event.item.
											subItem2.setChecked(!subItem2.getChecked());
											tree.notifyListeners(SWT.Selection, event);
										}
									}
								}
							}
							else {
								if(e.x > xValue && e.y > (subItem1.getBounds().y) && (e.y < (subItem1.getBounds().y+subItem1.getBounds().height -2))) {
									Event event = new Event();
									event.item = subItem1;
									event.widget = tree;
									subItem1.setChecked(!subItem1.getChecked());
									tree.notifyListeners(SWT.Selection, event);
								}
							}
						}
					}
					else {
						if(e.x > xValue && e.y > (item.getBounds().y) && (e.y < (item.getBounds().y+item.getBounds().height -2))) {
							Event event = new Event();
							event.item = item;
							event.widget = tree;
							item.setChecked(!item.getChecked());
							tree.notifyListeners(SWT.Selection, event);
						}
					}
				}
			}

		});
		
		// Enter released while the dialog body has focus also runs onOk.
		parent.addKeyListener(new KeyListener(){

			public void keyPressed(final KeyEvent ke) {
			}

			public void keyReleased(final KeyEvent ke) {
				if (ke.character == '\r') {
					onOk();
				}
			}});

		// Interface pour spécialisation de la création
		// ************************************************
		this.createControlsSpecial(parent);
		// ************************************************

		/*
		 * Layouts
		 */
		
		// Formatage général de la boîte de dialogue
		FormData data = new FormData();
		// Layout is a vertical chain: each control attaches under lastControl, which is moved down
		// as controls are placed.
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0);
		grpChoice.setLayoutData(data);
		this.lastControl = grpChoice;
		
		// chkCourriel must already exist when this flag is true, so a subclass setting it creates
		// the box in createControlsSpecial, which has already run.
		if(sendProfessionnalEmail) {
			data = new FormData();
			data.left = new FormAttachment(5);
			data.top = new FormAttachment(this.lastControl);
			this.chkCourriel.setLayoutData(data);
			this.lastControl = this.chkCourriel;
		}
		if(this.chkDpactiveUniquement != null) {
			data = new FormData();
			data.left = new FormAttachment(5);
			data.top = new FormAttachment(this.lastControl);
			this.chkDpactiveUniquement.setLayoutData(data);
			this.lastControl = this.chkDpactiveUniquement;
		}
		// Formatage des contrôles
		data = new FormData();
		data.top = new FormAttachment(this.lastControl);
		data.left = new FormAttachment(5);
		this.chkUseDefaultPrinter.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(5);
		data.top = new FormAttachment(this.chkUseDefaultPrinter);
		this.chkPdf.setLayoutData(data);
		

		
		data = new FormData();
		// The landscape and barcode boxes form a second column to the right of the default-printer
		// box.
		data.left = new FormAttachment(this.chkUseDefaultPrinter, 10);
		data.top = new FormAttachment(this.lastControl);
		this.chkLandscape.setLayoutData(data);
		if(this.showWithCodeBar) {
			data = new FormData();
			data.left = new FormAttachment(this.chkUseDefaultPrinter, 10);
			data.top = new FormAttachment(this.chkLandscape);
			this.chkWithCodeBar.setLayoutData(data);
		}

		// The viewer row goes under the PDF box, and the copies row under the viewer row when
		// there is one.
		this.lastControl = this.chkPdf;
		if(this.chkInternalPdfViewer != null){
			data = new FormData();
			data.top = new FormAttachment(this.chkPdf);
			data.left = new FormAttachment(5);
			this.chkInternalPdfViewer.setLayoutData(data);
			this.lastControl = this.chkInternalPdfViewer;
			if(this.chkSumatraPdfViewer != null) {
				data = new FormData();
				data.top = new FormAttachment(this.chkPdf);
				data.left = new FormAttachment(this.chkInternalPdfViewer, 10);
				this.chkSumatraPdfViewer.setLayoutData(data);
				this.lastControl = this.chkInternalPdfViewer;
			}
		}
		
		data = new FormData();
		data.left = new FormAttachment(5);
		data.top = new FormAttachment(this.lastControl, 2);
		lblCopies.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(lblCopies, 5);
		// On macOS the spinner starts 1 pixel above the bottom of lastControl, elsewhere 2 pixels
		// below it, as the label does.
		data.top = new FormAttachment(this.lastControl, ControlsPlugin.ON_MAC ? -1 : 2);
		this.spnCopies.setLayoutData(data);
		
		this.lastControl = lblCopies;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = this.size[0];
		data.height = this.size[1];
		// The tree has a fixed size from size, and the group around it grows to fit it.
		this.treeChoice.setLayoutData(data);
		
		// lblHeures is optional and comes from a subclass; when it is set, txtHre1 and txtHre2
		// must exist too.
		if(this.lblHeures != null) {
			data = new FormData();
			data.top = new FormAttachment(this.lastControl);
			data.left = new FormAttachment(5);
			this.lblHeures.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(this.lblHeures);
			data.left = new FormAttachment(5);
			data.width = 70;
			this.txtHre1.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(this.lblHeures);
			data.left = new FormAttachment(this.txtHre1, 5);
			data.width = 70;
			this.txtHre2.setLayoutData(data);
			this.lastControl = txtHre1;
		}
		data = new FormData();
		data.top = new FormAttachment(this.lastControl);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, 5);
		data.height = 0; 
		// Hidden and zero height, so it takes no space unless a subclass changes it, but the
		// buttons still attach below it.
		this.compositeOptionnel.setLayoutData(data);
		this.compositeOptionnel.setVisible(false);
		
		// Subclass layout runs after the base chain and before the buttons, which attach below
		// compositeOptionnel and not below lastControl.
		this.createControlsSpecialLayout();

        data = new FormData();
        // Cancel is held 25 pixels from the right edge, OK sits to its left, and both stretch to
        // the bottom.
        data.right = new FormAttachment(100, -25);
        data.top = new FormAttachment(this.compositeOptionnel, 10);
        data.bottom = new FormAttachment(100);
        data.width = FormButton.STANDARD_BUTTON_WIDTH;
        btnCancel.setLayoutData(data);
		
        data = new FormData();
        data.right = new FormAttachment(btnCancel);
        data.top = new FormAttachment(this.compositeOptionnel, 10);
        data.bottom = new FormAttachment(100);
        data.width = FormButton.STANDARD_BUTTON_WIDTH;
        this.btnOk.setLayoutData(data);
        
	}
	
	/**
	 * Cancelling still saves the current tree and general choices before the shell closes.
	 */
	protected void onCancel(){
		this.setItemsChoicesInDialogSetting();
		this.shell.close();
	}
	
	/**
	 * Fixed file under the user's home, read as Java properties by getReportDefaultPrinter.
	 */
	private String printerFilePath() {
		return System.getProperty("user.home") +"/.medoffice/default_printers.list";
	}
	
	/**
	 * Récupérer l'imprimante par défaut pour le rapport passé en paramètre
	 * 
	 * @param reportName
	 *            le nom du rapport
	 * @return le nom de l'imprimante
	 */
	protected String getReportDefaultPrinter(final String reportName) {
		String printer = null;
		// The file is read only on the first lookup; later calls use the cache.
		if (this.printersList == null) {
			try {
				final String reportPath = printerFilePath();
				// When the file is missing, printersList stays null here and is replaced by an
				// empty map below, so the file is not checked again and no printer is ever found.
				if (new File(reportPath).exists()) {
					this.printersList = new Properties();
					try (FileInputStream in = new FileInputStream(reportPath)) {
						this.printersList.load(in);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (this.printersList == null) {
			this.printersList = new Properties();
		} else {
			// The key is the lowercased report name, a colon and the "clientname" environment
			// variable; "Facture" with clientname "POSTE1" looks up "facture:POSTE1". When the
			// variable is unset the key ends in ":null".
			printer = (String) this.printersList.get(reportName.toLowerCase() + ":" + System.getenv("clientname"));
		}
		return printer;
	}

	
	/**
	 * The parent must be a Tree or a TreeItem. The second text, when present and non-null, names
	 * the report used for the printer lookup; otherwise the first text does. The label is the
	 * first text plus the printer suffix, and that label is kept under "T" for the count prefixes
	 * added later.
	 */
	protected TreeItem addTreeItem(final String[] text, final  Object data, final Object treeParent) {
		final TreeItem treeItem;
		if(treeParent instanceof Tree) {
			treeItem = new TreeItem((Tree) treeParent, SWT.NONE);
		}
		else {
			treeItem = new TreeItem((TreeItem) treeParent, SWT.NONE);
		}
		String textDeItem;
		if(text.length > 1 && text[1] != null) {
			treeItem.setData("REPORT", text[1]);
			textDeItem = text[0] +  getReportNameAndItsPrinter(text[1]);
			treeItem.setText(textDeItem);
		}
		else {
			treeItem.setData("REPORT", text[0]);
			textDeItem = text[0] +  getReportNameAndItsPrinter(text[0]);
			treeItem.setText(textDeItem);
		}
		treeItem.setData("T", textDeItem);
		// The item's data decides its settings key when choices are saved and restored.
		treeItem.setData(data);
		treeItem.setChecked(false);
		this.lstTreeItem.add(treeItem);
		this.treeChoiceItem = treeItem;
		return treeItem;
	}

	/**
	 * Direct children only: grandchildren, gray state and labels are left as they are.
	 */
	public void setChildItemsStatusChecked(final TreeItem treeItem, final boolean checked) {
		for(TreeItem item : treeItem.getItems()) {
			item.setChecked(checked);
		}
	}
	/**
	 * All children checked makes the parent fully checked, some makes it checked and grayed, and
	 * none makes it unchecked. A grayed child counts as checked. With 2 of 3 checked, the label
	 * becomes "(2) " plus the "T" text. Only one level up is changed.
	 */
	public void setParentItemStatusChecked(final TreeItem treeItem) {
		int nombreItemsSelected = 0;
		TreeItem parent = treeItem.getParentItem();
		if(parent == null)
			return;
		for(TreeItem item : parent.getItems()) {
			if(item.getChecked())
				nombreItemsSelected++;
		}
		parent.setChecked(false);
		parent.setGrayed(false);
		if(nombreItemsSelected > 0 && nombreItemsSelected == parent.getItemCount()) {
			parent.setChecked(true);
			parent.setGrayed(false);
		}
		else if(nombreItemsSelected > 0) {
			parent.setChecked(true);
			parent.setGrayed(true);
		}
		parent.setText(((parent.getGrayed() ?  "("+nombreItemsSelected +") " : ""))+parent.getData("T"));
	}

	
	/**
	 * Définir les choix de l'utilisateur à partir du fichier d'information
	 * 
	 * @param tree
	 *            tree à modifier
	 * @param printInfo
	 *            contient l'information
	 */
	protected void setTreeChoices(final Tree tree, final DialogSettings printInfo) {
		
		// Only top-level items are read here; setItemsChoice handles their descendants.
		for (int i = 0; i < tree.getItemCount(); i++) {
			try {
				final TreeItem currentTreeItem = tree.getItem(i);
				String strCheck;
				String strExpanded;
				// The settings key depends on the data type. A Long uses its decimal value, plus
				// "STATUS" for its expanded flag. A File or an IGenericReport uses its name, IPrintDialogTools its tree
				// item name, and an INote its template head name with "-1" appended when
				// paginated. These keys must match the ones written in
				// setItemsChoicesInDialogSetting.
				if (currentTreeItem.getData() instanceof Long) {
					// Long items also read their expanded flag and pass it on to the subclass.
					strCheck = printInfo.get(String.valueOf(((Long) currentTreeItem.getData()).longValue()));
					strExpanded = printInfo.get(String.valueOf(((Long) currentTreeItem.getData()).longValue()) + "STATUS");
					setItemCheck(currentTreeItem, strCheck);
					boolean isExpanded = strExpanded != null && strExpanded.equals("true");
					getPrintChoiceSpecial(currentTreeItem, isExpanded);
				}
				else if (currentTreeItem.getData() instanceof File) {
					strCheck = printInfo.get(String.valueOf(((File) currentTreeItem.getData()).getName()));
					setItemCheck(currentTreeItem, strCheck);
				}
				else if (currentTreeItem.getData() instanceof IGenericReport) {
					strCheck = printInfo.get(String.valueOf(((IGenericReport) currentTreeItem.getData()).getName()));
					setItemCheck(currentTreeItem, strCheck);
				}
				
				else if (currentTreeItem.getData() instanceof IPrintDialogTools) {
					strCheck = printInfo.get(String.valueOf(((IPrintDialogTools) currentTreeItem.getData()).getNameForTreeItem()));
					setItemCheck(currentTreeItem, strCheck);
				}
				
				else if (currentTreeItem.getData() instanceof INote) {
					if(((INote) currentTreeItem.getData()).isPagine()) {
						strCheck = printInfo.get(String.valueOf(((INote) currentTreeItem.getData()).getTemplateHeadName()+"-1"));
					}
					else {
						strCheck = printInfo.get(String.valueOf(((INote) currentTreeItem.getData()).getTemplateHeadName()));
					}
					setItemCheck(currentTreeItem, strCheck);
				}
				
				
				// Children are restored after the parent's own state, because a fully checked
				// parent forces every child on.
				setItemsChoice(currentTreeItem, printInfo);
			} catch (Exception e) {
				// A failure on one item is logged as a warning, and the loop goes on with the next
				// item.
				final Bundle bundle = ControlsPlugin.getDefault().getBundle();
				ControlsPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, bundle.getSymbolicName(), 0, "Dans getPatientPrintChoice: ", e));
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only a single digit is accepted: "1" checks the item, "2" checks it and grays it through the
	 * fall-through into case 1, and null, "0", "12" or any other value unchecks it and clears the
	 * gray.
	 */
	private void setItemCheck(final TreeItem item, String value) {
		int iCheck = 0;
		if(value != null && value.matches("[0-9]")) {
			iCheck = Integer.parseInt(value);
		}
		switch (iCheck) {
		case 2:
			item.setGrayed(true);
		case 1:
			item.setChecked(true);
			break;default:
				item.setGrayed(false);
				item.setChecked(false);
				break;
		}
	}
	/**
	 * Définir récursivement l'état des enfants d'un treeItem
	 * 
	 * @param treeItem
	 *            le treeItem parent
	 * @param printInfo
	 *            contient l'information
	 * @return 0
	 */
	protected int setItemsChoice(final TreeItem treeItem, final DialogSettings printInfo) {
		String strCheck;
		// Read once: the parent is recomputed after each child below.
		final boolean parentFullyChecked = treeItem.getChecked() && !treeItem.getGrayed();
		for(TreeItem item : treeItem.getItems()) {
			strCheck = null;
			if(parentFullyChecked) {
				// A fully checked parent checks each child regardless of that child's saved value.
				strCheck = "1";
			}
			else if (item.getData() instanceof IGenericReport) {
				strCheck = printInfo.get(String.valueOf(((IGenericReport) item.getData()).getName()));
			}
			else if (item.getData() instanceof File) {
				strCheck = printInfo.get(String.valueOf(((File) item.getData()).getName()));
			}
			else if (item.getData() instanceof IPrintDialogTools) {
				strCheck = printInfo.get(String.valueOf(((IPrintDialogTools) item.getData()).getNameForTreeItem()));
			}
			else if (item.getData() instanceof Long) {
				strCheck = printInfo.get(String.valueOf(((Long) item.getData()).longValue()));
			}
			else if (item.getData() instanceof INote) {
				if(((INote) item.getData()).isPagine()) {
					strCheck = printInfo.get(String.valueOf(((INote) item.getData()).getTemplateHeadName()+"-1"));
				}
				else {
					strCheck = printInfo.get(String.valueOf(((INote) item.getData()).getTemplateHeadName()));
				}
			}
			setItemCheck(item, strCheck);
			// The parent is recomputed after each child, so once the loop ends it reflects all its
			// children: with children saved as "1" and "0", the parent ends checked, grayed and
			// labelled "(1) ".
			setParentItemStatusChecked(item);
			// Recurses so deeper levels follow the same rules.
			if (item.getItemCount() > 0)
				setItemsChoice(item, printInfo);
		}
		// An unchecked item never keeps the gray state.
		if(!treeItem.getChecked()) {
			treeItem.setGrayed(false);
		}
		return 0;
	}

	/**
	 * Restores the email, barcode, copy count, tree states and general options from
	 * specificPrintFile; when the file is missing nothing is changed. Call it after createControls
	 * and after the items are added.
	 */
	public void getThenSetInTreeItems() {
		try {
			if(doAutomaticCheckItem) {
				final DialogSettings printInfo = new DialogSettings("reportWindows");
				if(new File(this.specificPrintFile).exists()) {
					printInfo.load(this.specificPrintFile);
					String sendCourriel;
					if(chkCourriel != null && (sendCourriel = printInfo.get("sendCourriel")) != null) {
						this.chkCourriel.setSelection(Integer.parseInt(sendCourriel) == 1);
					}
					String withCodeBar;
					if(this.showWithCodeBar && (withCodeBar = printInfo.get("WITH_CODEBAR")) != null) {
						isWithCodeBar = Integer.parseInt(withCodeBar) == 1;
						this.chkWithCodeBar.setSelection(isWithCodeBar);
					}
					String value = printInfo.get("NB_COPIES");
					// Only an all-digit value is applied to the spinner.
					if(value != null && value.matches("[0-9]+")) {
						spnCopies.setFocus();
						spnCopies.setSelection(Integer.parseInt(value));
					}
					// Reading the general options from this same file also makes it the
					// defaultPrintFile, so later saves of those options go there.
					setTreeChoices(this.treeChoice, printInfo);
					getDefaultValue(this.specificPrintFile);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a non-numeric "sendCourriel" or "WITH_CODEBAR", stops the
			// loading at that point; the error is logged as a warning and printed.
			final Bundle bundle = ControlsPlugin.getDefault().getBundle();
			ControlsPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, bundle.getSymbolicName(), 0, "Dans getPatientPrintChoice: ", e));
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the choices back, using the same keys that setTreeChoices reads.
	 */
	protected void setItemsChoicesInDialogSetting() {
		final DialogSettings printInfo;
		try {
			if(doAutomaticCheckItem) {
				final Iterator<TreeItem> i = this.lstTreeItem.iterator();
				printInfo = new DialogSettings("reportWindows");
				// Existing settings are loaded first, so keys of items not shown in this dialog
				// are kept.
				if(new File(this.specificPrintFile).exists()) {
					printInfo.load(this.specificPrintFile);
				}
				while (i.hasNext()) {
					final TreeItem currentTreeItem = i.next();
					// Grayed is tested first: a partly checked parent saves 2, a checked item 1,
					// and an unchecked one 0.
					int checked = currentTreeItem.getGrayed() ? 2 : currentTreeItem.getChecked() ? 1 : 0;
					
					if (currentTreeItem.getData() instanceof IGenericReport) {
						printInfo.put(String.valueOf(((IGenericReport) currentTreeItem.getData()).getName()), checked);
					}
					else if (currentTreeItem.getData() instanceof File) {
						printInfo.put(String.valueOf(((File) currentTreeItem.getData()).getName()), checked);
					}
					else if (currentTreeItem.getData() instanceof IPrintDialogTools) {
						printInfo.put(String.valueOf(((IPrintDialogTools) currentTreeItem.getData()).getNameForTreeItem()), checked);
					}
					else if (currentTreeItem.getData() instanceof Long) {
						printInfo.put(String.valueOf(((Long) currentTreeItem.getData()).longValue()), checked);
					}
					else if (currentTreeItem.getData() instanceof INote) {
						if(((INote) currentTreeItem.getData()).isPagine()) {
							printInfo.put(String.valueOf(((INote) currentTreeItem.getData()).getTemplateHeadName()+"-1"), checked);
						}
						else {
							printInfo.put(String.valueOf(((INote) currentTreeItem.getData()).getTemplateHeadName()), checked);
						}
					}
					setPrintChoiceSpecial(currentTreeItem, printInfo);
				}
				printInfo.put("NB_COPIES", this.spnCopies.getSelection());
				printInfo.put("WITH_CODEBAR", this.isWithCodeBar ? "1" : "0");
				if(chkCourriel != null) {
					printInfo.put("sendCourriel", this.chkCourriel.getSelection() ? "1" : "0");
				}
				if(chkLandscape != null) {
					printInfo.put("LANDSCAPE", this.chkLandscape.getSelection());
				}
				printInfo.save(this.specificPrintFile);
			}
			// General options are saved even when tree saving is off.
			setDefaultValue(null);
		} catch (IOException e) {
			final Bundle bundle = ControlsPlugin.getDefault().getBundle();
			ControlsPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, bundle.getSymbolicName(), 0, "Dans setPatientPrintChoice: ", e));
		}
	}
	


	/**
	 * A null name reuses the remembered defaultPrintFile, and a non-null name becomes the new one.
	 * A missing file applies empty settings, which turn every option off and pick the external
	 * viewer; a file that fails to load changes nothing.
	 */
	protected void getDefaultValue(String fileName) {
		if(fileName == null) {
			fileName = this.defaultPrintFile;
		}
		else {
			this.defaultPrintFile = fileName;
		}
		final DialogSettings printInfo = new DialogSettings("print");
		boolean loaded = true;
		if(new File(fileName).exists()) {
			try {
				printInfo.load(fileName);
			} catch (IOException e) {
				loaded = false;
			}
		}
		if (loaded) {
			getDefaultValue(printInfo);
			
		}
		
	}
	
	protected void getDefaultValue(final DialogSettings printInfo) {
		String value = printInfo.get("UseDefaultPrinter");
		// Booleans are stored as "true" or "false"; an absent key counts as false.
		this.chkUseDefaultPrinter.setSelection(value == null ? false : value.equals("true"));
		
		value = printInfo.get("PDF");
		this.chkPdf.setSelection(value == null ? false : value.equals("true"));
		this.btnOk.setText(this.chkPdf.getSelection() ? SORTIR_EN_PDF : IMPRIMER);
		this.boolisPdf = this.chkPdf.getSelection();
		if(chkInternalPdfViewer != null) {
			value = printInfo.get("usePdfviewer");
			final String valueTemp = printInfo.get("useinternalpdfviewer");
			// The older "useinternalpdfviewer" key is used only when "usePdfviewer" is absent:
			// "true" maps to SUMATRA_PDF_VIEWER and any other value to INTERNAL_PDF_VIEWER.
			if(valueTemp != null && value == null) {
				useInternalPdfViewer = valueTemp.equals("true") ? SUMATRA_PDF_VIEWER : INTERNAL_PDF_VIEWER;
			}
			else if (value == null) {
				useInternalPdfViewer = EXTERNE_PDF_VIEWER;
			}
			else {
				useInternalPdfViewer = Integer.parseInt(value);
			}

			chkInternalPdfViewer.setSelection(useInternalPdfViewer == BasePrintDialog.INTERNAL_PDF_VIEWER);
			// Viewer boxes stay disabled unless PDF output is on, as in the chkPdf listener.
			this.chkInternalPdfViewer.setEnabled(boolisPdf);
			if(this.chkSumatraPdfViewer != null) {
				this.chkSumatraPdfViewer.setSelection(useInternalPdfViewer == BasePrintDialog.SUMATRA_PDF_VIEWER);
				this.chkSumatraPdfViewer.setEnabled(boolisPdf);
			}
		}
		// Landscape changes only when the key is present and the box exists; setLandscape keeps
		// isLandscape in step.
		if(printInfo.get("LANDSCAPE") != null && chkLandscape != null) {
			this.chkLandscape.setSelection(printInfo.get("LANDSCAPE").equals("true"));
			this.setLandscape(chkLandscape.getSelection());
		}
	}
	
	/**
	 * Loads the existing file so its other keys survive, then writes the four general options.
	 * Load and save errors are ignored without any report.
	 */
	protected void setDefaultValue(String fileName) {
		if(fileName == null) {
			fileName = this.defaultPrintFile;
		}
		
		final DialogSettings printInfo = new DialogSettings("print");
		if(new File(fileName).exists()) {
			try {
				printInfo.load(fileName);
			} catch (IOException e) {
			}
		}
		
		printInfo.put("UseDefaultPrinter", this.chkUseDefaultPrinter.getSelection());
		printInfo.put("PDF", this.chkPdf.getSelection());
		printInfo.put("usePdfviewer", useInternalPdfViewer);
		printInfo.put("LANDSCAPE", this.chkLandscape.getSelection());
		try {
			printInfo.save(fileName);
		} catch (IOException e) {
		}
	}

	/**
	 * Obtenir le Nom du rapport ainsi que son imprimante
	 * 
	 * @param reportName
	 *            le nom du rapport
	 * @return le nom du rapport et son imprimante
	 */
	final protected String getReportNameAndItsPrinter(final String reportName) {
		// Gives " - - > " plus the printer name when one is mapped, or a run of spaces otherwise;
		// the caller appends this to the item text.
		String printer = getReportDefaultPrinter(reportName);
		if (printer != null)
			printer = " - - > " + printer;
		else
			printer = "                                                          ";// espace
		// blanc
		return printer;
	}
	
	public final int getNombreDeCopies() {
		return this.nombreDeCopies;
	}
	
	public final void setNombreDeCopies(final int nombreDeCopies) {
		this.nombreDeCopies = nombreDeCopies;
	}
	
	public final boolean isLandscape() {
		return this.isLandscape;
	}
	
	public final void setLandscape(final boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
	
	public boolean isWithCodeBar() {
		return this.isWithCodeBar;
	}
	
	public void setWithCodeBar(final boolean isWithCodeBar) {
		this.isWithCodeBar = isWithCodeBar;
	}
	
	/**
	 * Copies the stream into destFile only when destFile does not yet exist, creating missing
	 * parent folders. The input stream is closed in every case, even when nothing is copied. Copy
	 * errors are printed, and close errors are ignored.
	 */
	public void addPictureFileInUserMedo(final FileInputStream inputStream, final File destFile) {
		FileOutputStream outputStream = null;
		try {
			if (!destFile.exists()) {
				final File parent = destFile.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				outputStream = new FileOutputStream(destFile);
				int theChar = 0;
				while ((theChar = inputStream.read()) != -1) {
					// Each value read is between 0 and 255; the cast keeps it, and write(int)
					// stores its low byte, so the bytes are copied unchanged.
					outputStream.write((char) theChar);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				inputStream.close();
				if(outputStream != null)
					outputStream.close();
			} catch (Exception e) {
			}
		}
	}
}
