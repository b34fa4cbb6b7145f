/*
 * Shows a JFace message dialog that keeps its details text folded behind an arrow toggle and lets
 * subclasses add their own controls. The outer object only holds settings. Each open() builds a
 * new inner MessageDialog from the current fields, stores it and returns that dialog's result, so
 * setter changes take effect on the next open. The inner dialog calls back into the outer object:
 * createPersonnalArea supplies extra controls and btnPressed hears of each button before the
 * dialog closes. The two also share buttonSelected, firstFocusControl and escapeButton. After
 * creation the dialog is placed near the top centre and focus is moved on a short timer.
 */
package ca.ralvivio.controls;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * MsgBox : Boite de message qui ne montre que l'essentiel, les détails étant affichés sur demande.
 */
public class MsgBox {
	// --------------------------------------------------------------------------------------------------------------
	// TEXTES PAR DÉFAUT
	// --------------------------------------------------------------------------------------------------------------
	private static final String TITRE = Messages.getString("MsgBox.TITRE"); //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("MsgBox.MESSAGE"); //$NON-NLS-1$
	private static final String OK = Messages.getString("MsgBox.OK"); //$NON-NLS-1$
	private static final String ANNULER = Messages.getString("MsgBox.ANNULER"); //$NON-NLS-1$
	/**
	 * Package-visible captions the detail toggle swaps between: DETAILS while the details are
	 * folded, CACHER_LES_DETAILS while they are shown.
	 */
	static final String CACHER_LES_DETAILS = Messages.getString("MsgBox.CACHER_LES_DETAILS"); //$NON-NLS-1$
	static final String DETAILS = Messages.getString("MsgBox.DETAILS"); //$NON-NLS-1$

	/**
	 * Demo: subclasses MsgBox anonymously to add a two-field form, replaces the default labels,
	 * and prints the index open() returns; a new Shell on the default Display serves as parent.
	 */
	public static void main(String[] args) {

		MsgBox msgBox = new MsgBox(new Shell(Display.getDefault()), "Titre du message", "Message bref mais qui est super clair au besoin en cliquant le bouton d'informations supp...", "Detail de ce message. Est-ce que ce message est bien clair??? \nSi tu trouves que c'est ok, cliques Ok, sinon prends ton crayon \n et traces de nombreuses marques sur un papier, mets ces marques en \nregroupements logiques et met un peu de ponctuation dans le tout!!!") {
			private Text maison;
			private Text idmaison;

			@Override
			protected Control createPersonnalArea(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				// Four equal columns. Each form row is spacer, caption, text field, spacer; the
				// first and last rows put a spacer before a separator spanning the other three
				// columns.
				GridLayout gl = gridLayoutAuto(4, true);

				gl.verticalSpacing = 6;
				composite.setLayout(gl);
				Label lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
				createSeparator(composite, 3);

				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				Label lblmaison = new Label(composite, SWT.NONE);
				lblmaison.setText("Maison");
				lblmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				maison = new Text(composite, SWT.BORDER);
				maison.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				Label lblidmaison = new Label(composite, SWT.NONE);
				lblidmaison.setText("Id Maison");
				lblidmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));
				idmaison = new Text(composite, SWT.BORDER);
				idmaison.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(1, SWT.FILL));

				createSeparator(composite, 3);

				return composite;
			}

			@Override
			protected void btnPressed(final int buttonId) {

				System.out.println(maison.getText()+buttonId);
				System.out.println(idmaison.getText()+buttonId);
			};

		};

		// Replaces the default OK/ANNULER pair before open(); Escape in the details area still
		// maps to index 1, here the second label.
		msgBox.setButtonLabels(new String[] { "Oui, je le veux", "Laisses-moi y penser" });
		
		// Prints the dialog's return code, which for a button press is that button's index.
		System.out.println(msgBox.open());
	}

	// --------------------------------------------------------------------------------------------------------------
	// VARIABLES D'INSTANCES DE LA CLASSE
	// --------------------------------------------------------------------------------------------------------------

	/** Dialogue affiché par open() */
	public MyMsgBox myDialog;
	/**
	 * Parent shell handed to each new dialog; null when built with the no-arg constructor.
	 */
	private Shell shell;
	private String title;

	private Image titleImage;
	private String message;
	private int imageType;
	private String[] buttonLabels;
	/**
	 * Index of the button MessageDialog makes default; Enter in the details area also presses it.
	 */
	private int defaultIndex;
	/**
	 * Button index sent by Escape in the details area; with the default labels, index 1 is
	 * ANNULER.
	 */
	private int escapeButton = 1;
	/**
	 * Text for the folded details box; when null or only whitespace, no toggle, group or spacer is
	 * built.
	 */
	protected String detail;
	/**
	 * Stays -1 until a button is pressed, including when the dialog is closed without a button.
	 * Each open() starts again from -1.
	 */
	protected int buttonSelected = -1;
	private Object returnedValue = null;
	/**
	 * Control that receives focus shortly after the dialog is created. A subclass may set it
	 * before create() finishes, for instance from createPersonnalArea, which runs inside
	 * super.create(); otherwise create() falls back to the dialog's shell.
	 */
	protected Control firstFocusControl = null;

	boolean macOS = System.getProperty("os.name").indexOf("Mac") > -1;

	// ---------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTEURS
	// ---------------------------------------------------------------------------------------------------------------------

	public MsgBox(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage, final String dialogMessage, final int dialogImageType, final String[] dialogButtonLabels, final int defaultIndex, final String messageDetail) {
		this.shell = parentShell;
		this.title = dialogTitle;
		this.titleImage = dialogTitleImage;
		this.message = dialogMessage;
		this.imageType = dialogImageType;
		this.buttonLabels = dialogButtonLabels;
		this.defaultIndex = defaultIndex;
		this.detail = messageDetail;

	}

	/**
	 * Defaults: no parent shell, title and message from Messages, information icon, OK then
	 * ANNULER with OK as default, and no details.
	 */
	public MsgBox() {
		this.shell = null;
		this.title = TITRE; // default
		this.titleImage = null;
		this.message = MESSAGE;
		this.imageType = MessageDialog.INFORMATION;
		this.buttonLabels = new String[] { OK, ANNULER };
		this.defaultIndex = 0;
		this.detail = null;
	}

	/**
	 * Starts from the no-arg defaults, then overrides shell, title, message and detail; icon,
	 * button labels and default index keep their default values.
	 */
	public MsgBox(final Shell parentShell, final String dialogTitle, final String dialogMessage, final String messageDetail) {
		this();
		this.shell = parentShell;
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.detail = messageDetail;
	}

	/**
	 * Open the dialog
	 * 
	 * @return 0-based index of the button user pressed.
	 */
	public int open() {

		// Built from the current fields on each call, so setter changes made between calls are
		// picked up; the local variable hides the field of the same name, which setMyDialog then
		// updates.
		MyMsgBox myDialog = new MyMsgBox(this.shell, this.title, this.titleImage, this.message, this.imageType, this.buttonLabels, this.defaultIndex);
		setMyDialog(myDialog);
		buttonSelected = -1;
		// Returns the base dialog's return code; after a button press it is the index that
		// buttonPressed passed on.
		return myDialog.open();

	}

	/**
	 * Zone de personnalisation du message, à redéfinir par les sous-classes.
	 * 
	 * @param parent
	 * @return le control créé, ou null
	 */
	protected Control createPersonnalArea(final Composite parent) {
		// Hook run while the dialog builds its custom area. The parent is the three-column details
		// composite, and a returned control is given a full three-column span; null adds nothing.
		return null;
	}

	/**
	 * Hook told of every button press, whether from the mouse or from Escape/Enter in the details
	 * area. It runs after buttonSelected is set and before the dialog closes.
	 */
	protected void btnPressed(final int buttonId) {

	};

	// --------------------------------------------------------------------------------------------------------------
	// MESSAGEBOX CLASSE INTERNE
	// --------------------------------------------------------------------------------------------------------------

	protected class MyMsgBox extends MessageDialog {

		/**
		 * grpDetail, lblDetail, btnDetail and lblTitle stay null unless detail is non-blank.
		 */
		protected Group grpDetail;

		protected Label lblDetail;

		protected Button btnDetail;

		protected Label lblTitle;

		public MyMsgBox(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage, final String dialogMessage, final int dialogImageType, final String[] dialogButtonLabels, final int defaultIndex) {

			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);

		}

		@Override
		public void create() {
			// super.create() builds the shell and lays out the dialog area, so its size is known
			// for the placement below; createPersonnalArea also runs inside this call, so a
			// firstFocusControl chosen there is seen further down.
			super.create();
			// --------------------------------------------------------------------------------------------------------------
			// POSITIONNE LA BOITE EN HAUT DU CENTRE
			// --------------------------------------------------------------------------------------------------------------
			Point size = this.dialogArea.getSize();
			Rectangle area = Display.getDefault().getClientArea();
			// Worked example: client area 1920x1080 at x=y=0 and a dialog area of 400x200 gives
			// x=0+(1920-400)/2=760 and y=0+(int)(((1080-200)/2)*0.8)=352. The integer division
			// happens before the 0.8 factor, which lifts the box above the vertical centre. Only
			// the dialog area's size is used, not the whole shell's.
			Point location = new Point(area.x + (area.width - size.x) / 2, area.y + (int) (((area.height - size.y) / 2) * 0.8));
			getShell().setLocation(location);

			// With no control chosen by a subclass, or only one of an earlier, closed dialog, focus
			// goes to this shell, so the next check always passes.
			if (firstFocusControl == null || firstFocusControl.isDisposed()) {
				firstFocusControl = getShell();
			}

			if (firstFocusControl != null) {
				// Focus is set 200 ms later from the event loop rather than now, because create()
				// runs before the shell is opened.
				new CounterTimer(firstFocusControl, 200);
			}
		}

		/**
		 * Ce message est appelé à chaque appui sur les boutons
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int).
		 */
		@Override
		public void buttonPressed(final int buttonId) {
			// Recorded before the hook and before super closes the dialog, so btnPressed can read
			// getButtonSelected() while the dialog's widgets still exist.
			buttonSelected = buttonId;
			btnPressed(buttonId);
			// The base implementation sets the return code to buttonId and closes the dialog.
			super.buttonPressed(buttonId);
		};

		@Override
		protected Control createCustomArea(final Composite parent) {
			// ---------------------------------------------------------------------------------------------
			// Zone pour détails
			// ---------------------------------------------------------------------------------------------
			Composite compDetail = new Composite(parent, SWT.NONE);
			GridData gd = newGridDataSCFill(2);

			compDetail.setLayoutData(gd);
			// Three columns: the toggle arrow takes the first and its caption spans the other two,
			// while the spacer, custom area and details group each span all three.
			GridLayout gl = gridLayoutAuto(3);
			gl.horizontalSpacing = 2;
			compDetail.setLayout(gl);

			// The subclass area is created first, so the grid places it before the spacer, toggle
			// and details group.
			Control personnalArea = createPersonnalArea(compDetail);

			if (personnalArea != null) {

				gd = newGridDataSCFill(3);

				personnalArea.setLayoutData(gd);

			}
			// Limits Tab traversal within parent to the details composite.
			parent.setTabList(new Control[] { compDetail });

			// A detail of only spaces trims to length 0, so no spacer, toggle or group is added
			// and only the key listener below is attached.
			if ((detail != null) && (detail.trim().length() > 0)) {

				// ------------------------------------------------------------------------------------------
				// Ligne d'espacement
				// ------------------------------------------------------------------------------------------

				Label lblEspace = new Label(compDetail, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(3));

				// ------------------------------------------------------------------------------------------
				// Apparition / Disparition du détail
				// ------------------------------------------------------------------------------------------
				btnDetail = new Button(compDetail, SWT.ARROW);
				// The arrow's direction doubles as the open/closed state: RIGHT means folded and
				// DOWN means shown, and the listener tests it to decide which way to toggle.
				btnDetail.setAlignment(SWT.RIGHT);
				btnDetail.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						if (btnDetail.getAlignment() == SWT.RIGHT) {
							btnDetail.setAlignment(SWT.DOWN);
							grpDetail.setVisible(true);
							// Fresh layout data without the zero size hints lets the group take
							// its natural size; packing the label and then the shell grows the
							// window to fit.
							GridData gd = newGridDataSCFill(3);
							grpDetail.setLayoutData(gd);
							grpDetail.setVisible(true);
							lblDetail.pack(true);
							getShell().pack(true);
							lblTitle.setText(CACHER_LES_DETAILS);
						} else {
							btnDetail.setAlignment(SWT.RIGHT);
							GridData data = newGridDataSCFill(3);
							// Zero hints together with hiding make the grid give the group no
							// space, so packing the shell shrinks the window back.
							data.widthHint = 0;
							data.heightHint = 0;
							grpDetail.setLayoutData(data);
							grpDetail.setVisible(false);
							lblDetail.pack(true);
							getShell().pack(true);
							lblTitle.setText(DETAILS);
						}
					}
				});
				lblTitle = new Label(compDetail, SWT.NONE);
				gd = newGridDataSCFill(2); // Horizontal Span for Control Title
				lblTitle.setLayoutData(gd);
				lblTitle.setText(DETAILS);

				this.grpDetail = new Group(compDetail, SWT.NONE);
				gd = newGridDataSCFill(3);
				// Starts folded, with the same zero hints and hidden state that the collapse
				// branch restores.
				gd.widthHint = 0;
				gd.heightHint = 0;
				this.grpDetail.setVisible(false);
				this.grpDetail.setLayoutData(gd);
				// The single detail label fills the group, inset 10 px left and right and 7 px top
				// and bottom.
				FillLayout fl = new FillLayout();
				fl.marginHeight = 7;
				fl.marginWidth = 10;
				this.grpDetail.setLayout(fl);

				this.lblDetail = new Label(this.grpDetail, SWT.WRAP);
				this.lblDetail.setText(detail);

			}
			// Reacts only to keys delivered to compDetail itself. Escape presses getEscapeButton()
			// and Enter or keypad Enter presses the default button, both through buttonPressed so
			// buttonSelected and the hook are updated; doit=false stops further handling of the
			// key. With the default labels Escape gives 1 and Enter gives 0.
			compDetail.addKeyListener(new KeyListener() {

				public void keyPressed(final KeyEvent e) {

					boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR) || (e.keyCode == SWT.CR);

					if (e.keyCode == SWT.ESC) {
						e.doit = false;

						buttonPressed(getEscapeButton());
					} else if (hasDoneCR) {
						e.doit = false;
						buttonPressed(getDefaultButtonIndex());
					}
				}

				public void keyReleased(final KeyEvent e) {

				}

			});
			return compDetail;
		}

		@Override
		protected int getDefaultButtonIndex() {
			return super.getDefaultButtonIndex();
		}

	}

	protected boolean customShouldTakeFocus() {
		return true;

	}

	// --------------------------------------------------------------------------------------------------------------
	// LES ACCESSEURS
	// --------------------------------------------------------------------------------------------------------------

	public int getDefaultIndex() {
		return this.defaultIndex;
	}

	/**
	 * Like the other setters, affects only the next open(); a dialog already showing keeps its
	 * values.
	 */
	public void setDefaultIndex(final int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public String[] getButtonLabels() {
		return this.buttonLabels;
	}

	/**
	 * The array is stored by reference, so later changes to its elements also reach the next
	 * open().
	 */
	public void setButtonLabels(final String[] dialogButtonLabels) {
		this.buttonLabels = dialogButtonLabels;
	}

	public int getImageType() {
		return this.imageType;
	}

	public void setImageType(final int dialogImageType) {
		this.imageType = dialogImageType;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String dialogMessage) {
		this.message = dialogMessage;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String dialogTitle) {
		this.title = dialogTitle;
	}

	public Image getTitleImage() {
		return this.titleImage;
	}

	public void setTitleImage(final Image dialogTitleImage) {
		this.titleImage = dialogTitleImage;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setDetail(final String messageDetail) {
		this.detail = messageDetail;
	}

	// --------------------------------------------------------------------------------------------------------------
	// SHELL PARENT
	// --------------------------------------------------------------------------------------------------------------

	public Shell getShell() {
		return this.shell;
	}

	public void setShell(final Shell parentShell) {
		this.shell = parentShell;
	}

	// --------------------------------------------------------------------------------------------------------------
	// Bouton sélectionné
	// --------------------------------------------------------------------------------------------------------------
	public int getButtonSelected() {
		return this.buttonSelected;
	}

	// ----------------------------------------------
	// GETTERS et SETTERS
	// ----------------------------------------------
	public final int getEscapeButton() {
		return escapeButton;
	}

	/**
	 * No range check; the value goes straight to buttonPressed when Escape is handled.
	 */
	public final void setEscapeButton(final int escapeButton) {
		this.escapeButton = escapeButton;
	}

	public final Object getReturnedValue() {
		return returnedValue;
	}

	public final void setReturnedValue(final Object returnedValue) {
		this.returnedValue = returnedValue;
	}

	// --------------------------------------------------------------------------------------------------------------
	// FONCTIONS STATIQUES UTILITAIRES
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Retourne le standard du layout pour 0 marge et 0 espace entre controles. Le layout utilise un nombre de colonnes fixe.
	 * 
	 * @param numColumns
	 *            nombre de colonnes
	 * 
	 * @return gridLayout
	 */
	protected static GridLayout gridLayoutAuto(final int numColumns) {
		// Zero spacing and margins, so callers add only the gaps they set themselves, as
		// createCustomArea does with horizontalSpacing 2.
		GridLayout gl = new GridLayout();
		gl.numColumns = numColumns;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		return gl;
	}

	/**
	 * Returns new GridData Standard for Simple SWT Control.
	 * 
	 * @param span
	 * @param style
	 * @return GridData
	 */
	protected static GridData newGridDataSCFill(final int span, final int style) {
		// style becomes horizontalAlignment, e.g. SWT.FILL or SWT.BEGINNING; the cell always grabs
		// extra horizontal space.
		GridData gridData = new GridData();
		gridData.horizontalAlignment = style;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}

	/**
	 * Returns new GridData Standard for Simple SWT Control with SWT.FILL.
	 * 
	 * @param span
	 * @return GridData
	 */
	protected static GridData newGridDataSCFill(final int span) {
		// Same result as the two-argument form called with SWT.FILL.
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}

	/**
	 * Crée un label separator
	 * 
	 * @param comp
	 * @param span
	 */
	protected static void createSeparator(final Composite comp, final int span) {
		// A horizontal separator line stretched across span columns.
		Label separator = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = newGridDataSCFill(span);
		separator.setLayoutData(gd);
	}

	/**
	 * Retourne le standard du layout pour 0 marge et 0 espace entre controles. Le layout utilise un nombre de colonnes fixe.
	 * 
	 * @param numColumns
	 *            nombre de colonnes
	 * @param equal
	 *            toutes les colonnes ont la même largeur si vrai
	 * @return gridLayout
	 */
	protected static GridLayout gridLayoutAuto(final int numColumns, final boolean equal) {
		// Same zero-spacing layout; equal=true gives every column the same width, as the demo's
		// four-column form uses.
		GridLayout gl = gridLayoutAuto(numColumns);
		gl.makeColumnsEqualWidth = equal;
		return gl;
	}

	/**
	 * SetFocus to control after a delay.
	 */
	class CounterTimer {
		/** Control qui recevra le focus */
		Control controlActif = null;

		/**
		 * Schedules one setFocus on the UI thread after timeOut milliseconds; create() keeps no
		 * reference to the instance, and the scheduled runnable holds it.
		 */
		CounterTimer(final Control control, final int timeOut) {
			controlActif = control;

			Display.getDefault().timerExec(timeOut, new Runnable() {

				@Override
				public void run() {

					// Skipped if the dialog closed before the delay ran out and disposed the
					// control; clearing controlActif means the focus is set at most once.
					if ((controlActif != null) &&!controlActif.isDisposed()) {
						controlActif.setFocus();
						controlActif = null;
					}

				}
			});
		}

	}
	public final MyMsgBox getMyDialog() {
		// Dialog from the most recent open(), or null before the first; once that dialog has
		// closed, its widgets are disposed.
		return myDialog;
	}
	public final void setMyDialog(MyMsgBox myDialog) {
		this.myDialog = myDialog;
	}

}
