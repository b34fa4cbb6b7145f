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
 * Configurable message box. Each open() builds a new JFace MessageDialog from the current fields,
 * with an optional custom area and a collapsible detail section.
 */
public class MsgBox {
	private static final String TITRE = Messages.getString("MsgBox.TITRE");
	private static final String MESSAGE = Messages.getString("MsgBox.MESSAGE");
	private static final String OK = Messages.getString("MsgBox.OK");
	private static final String ANNULER = Messages.getString("MsgBox.ANNULER");
	final static String CACHER_LES_DETAILS = Messages.getString("MsgBox.CACHER_LES_DETAILS");
	final static String DETAILS = Messages.getString("MsgBox.DETAILS");
	protected String detail;
	
	private Shell shell;
	private String title;
	private Image titleImage;
	private String message;
	private int imageType;
	private String buttonLabels[];
	private int defaultIndex;
	/**
	 * Escape presses button index 1, the second button, unless changed.
	 */
	private int escapeButton = 1;
	/**
	 * Stays -1 until a button is pressed.
	 */
	protected int buttonSelected = -1;
	private Object returnedValue = null;
	protected Control firstFocusControl = null;
	boolean macOS = System.getProperty("os.name").indexOf("Mac") > -1;
	
	/**
	 * Demonstration entry point: a subclass adds two text fields and prints their contents when a
	 * button is pressed.
	 */
	public static void main(String[] args) {
		MsgBox asd = new MsgBox(new Shell(Display.getDefault()),
			"Titre du message",
			"Message bref mais qui est super clair au besoin en cliquant le bouton d'informations supp...",
			"Detail de ce message. Est-ce que ce message est bien clair??? \n"
					+ "Si tu trouves que c'est ok, cliques Ok, sinon prends ton crayon \n"
					+ " et traces de nombreuses marques sur un papier, mets ces marques en \n"
					+ "regroupements logiques et met un peu de ponctuation dans le tout!!!") {
			
			private Text maison;
			private Text idmaison;
			
			protected Control createPersonnalArea(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				GridLayout gd = MsgBox.gridLayoutAuto(4, true);
				
				gd.verticalSpacing = 6;
				composite.setLayout(gd);
				Label lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				MsgBox.createSeparator(composite, 3);
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				Label lblmaison = new Label(composite, SWT.NONE);
				lblmaison.setText("Maison");
				lblmaison.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				maison = new Text(composite, SWT.BORDER);
				maison.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				Label lblidmaison = new Label(composite, SWT.NONE);
				lblidmaison.setText("Id Maison");
				lblidmaison.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				idmaison = new Text(composite, SWT.BORDER);
				idmaison.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				lblEspace = new Label(composite, SWT.NONE);
				lblEspace.setLayoutData(MsgBox.newGridDataSCFill(1, 4));
				MsgBox.createSeparator(composite, 3);
				return composite;
			}
			
			// Runs before the dialog closes, so the text fields can still be read.
			protected void btnPressed(int buttonId) {
				System.out.println(maison.getText() + buttonId);
				System.out.println(idmaison.getText() + buttonId);
			}
		};
		asd.setButtonLabels(new String[] { "Oui, je le veux", "Laisses-moi y penser" });
		System.out.println(asd.open());
	}
	
	
	public MsgBox(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex, String messageDetail) {
		super();
		shell = parentShell;
		title = dialogTitle;
		titleImage = dialogTitleImage;
		message = dialogMessage;
		imageType = dialogImageType;
		buttonLabels = dialogButtonLabels;
		this.defaultIndex = defaultIndex;
		detail = messageDetail;
	} 
	
	/**
	 * Defaults are a localized title and message, the information icon, OK and cancel labels, and
	 * the first button as default.
	 */
	public MsgBox() {
		this.shell = null;
		
		this.title = TITRE;
		this.titleImage = null;
		this.message = MESSAGE;
		this.imageType = MessageDialog.INFORMATION;
		this.buttonLabels = new String[] { OK, ANNULER };
		this.defaultIndex = 0;
		this.detail = null;
	}
	
	/**
	 * Keeps the default icon and button labels.
	 */
	public MsgBox(Shell parentShell, String dialogTitle, String dialogMessage, String messageDetail) {
		this();
		shell = parentShell;
		title = dialogTitle;
		message = dialogMessage;
		detail = messageDetail;
	}
	
	/**
	 * Field changes take effect only on the next call. Returns MessageDialog.open(), which is the
	 * index of the pressed button.
	 */
	public int open() {
		
		MyMsgBox myDialog = new MyMsgBox(shell, title, titleImage,
				message, imageType, buttonLabels, defaultIndex);
		
		setMyDialog(myDialog);
		return myDialog.open();
		
	}
	
	protected Control createPersonnalArea(Composite parent) {
		return null;
	}
	
	protected void btnPressed(int buttonId) {}
	
	protected class MyMsgBox extends MessageDialog {
		protected Group grpDetail;
		protected Label lblDetail;
		protected Button btnDetail;
		protected Label lblTitle;
		
		public MyMsgBox(Shell parentShell, String dialogTitle, Image dialogTitleImage,
				String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
				int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
				dialogButtonLabels, defaultIndex);
			
		}
		
		/**
		 * Example: a client area of 1920x1080 at 0,0 and a dialog area of 400x200 give x = 760. y
		 * = (880 / 2) * 0.8 = 352, placing the box above vertical centre. Size comes from
		 * dialogArea, not the whole shell.
		 */
		public void create() {
			super.create();
			Point size = super.dialogArea.getSize();
			Rectangle area = Display.getDefault().getClientArea();
			Point location = new Point((int) ((area.width - area.x - size.x) / 2),
				(int) ((area.height - area.y - size.y) / 2 * 0.8));
			getShell().setLocation(location);
			// Focus is deferred 200 ms through the display timer, so it is set after create()
			// returns and the shell has opened.
			if (firstFocusControl != null) {
				new CounterTimer(firstFocusControl, 200);
			}
		}
		
		/**
		 * buttonSelected and the hook must run before super.buttonPressed, which sets the return
		 * code and closes the dialog, disposing its widgets.
		 */
		public void buttonPressed(int buttonId) {
			buttonSelected = buttonId;
			btnPressed(buttonId);
			super.buttonPressed(buttonId);
		}
		
		/**
		 * The composite spans both columns of the dialog's layout. Its own grid has three columns:
		 * the arrow, then a title across two. A custom area spans all three.
		 */
		protected Control createCustomArea(Composite parent) {
			
			Composite compDetail = new Composite(parent, SWT.NONE);
			GridData gd = newGridDataSCFill(2);
			compDetail.setLayoutData(gd);
			GridLayout gl = gridLayoutAuto(3);
			gl.horizontalSpacing = 2;
			compDetail.setLayout(gl);
			
			Control personnalArea = createPersonnalArea(compDetail);
			if (personnalArea != null) {
				gd = newGridDataSCFill(3);
				personnalArea.setLayoutData(gd);
			}
			// Tab traversal in the parent is limited to the custom composite.
			parent.setTabList(new Control[] { compDetail });
			
			// The detail section exists only for a non-blank detail. Otherwise btnDetail,
			// lblTitle, grpDetail and lblDetail stay null.
			if (detail != null && detail.trim().length() > 0) {
				Label lblEspace = new Label(compDetail, SWT.NONE);
				lblEspace.setLayoutData(newGridDataSCFill(3)); 
				
				btnDetail = new Button(compDetail, SWT.ARROW);
				
				btnDetail.setAlignment(SWT.RIGHT);
				btnDetail.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The arrow's direction is the toggle state: RIGHT is collapsed, DOWN is
						// expanded. getShell() here resolves to the dialog's shell, not
						// MsgBox.getShell().
						if (btnDetail.getAlignment() == SWT.RIGHT) {
							btnDetail.setAlignment(SWT.DOWN);
							grpDetail.setVisible(true);
							GridData gd = newGridDataSCFill(3);
							grpDetail.setLayoutData(gd);
							grpDetail.setVisible(true);
							lblDetail.pack(true);
							getShell().pack(true);
							lblTitle.setText(CACHER_LES_DETAILS);
						} else {
							btnDetail.setAlignment(SWT.RIGHT);
							GridData data = newGridDataSCFill(3);
							// Zero size hints keep the hidden group from reserving space, since an
							// invisible control still occupies its layout slot.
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
				gd = newGridDataSCFill(2);
				lblTitle.setLayoutData(gd);
				lblTitle.setText(DETAILS);
				
				grpDetail = new Group(compDetail, SWT.NONE);
				gd = newGridDataSCFill(3);
				gd.widthHint = 0;
				gd.heightHint = 0;
				
				grpDetail.setVisible(false);
				grpDetail.setLayoutData(gd);
				FillLayout fl = new FillLayout();
				fl.marginHeight = 7;
				fl.marginWidth = 10;
				grpDetail.setLayout(fl);
				
				
				lblDetail = new Label(grpDetail, SWT.WRAP);
				lblDetail.setText(detail);
				
			}
			
			compDetail.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					// Only keys delivered to compDetail itself reach this listener. buttonPressed
					// resolves to MyMsgBox's, so buttonSelected is recorded too. doit = false
					// stops further handling of the key.
					boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR);
					
					if (e.keyCode == SWT.ESC) {
						e.doit = false;
						buttonPressed(getEscapeButton());
					} else if (hasDoneCR == true) {
						e.doit = false;
						buttonPressed(getDefaultButtonIndex());
					}
				}
				
				public void keyReleased(KeyEvent e) {
					
				}
			});
			
			return compDetail;
		}
		
		protected int getDefaultButtonIndex() {
			
			return super.getDefaultButtonIndex();
		}
		
	}
	
	protected boolean customShouldTakeFocus() {
		
		return true;
	}
	
	public int getDefaultIndex() {
		return defaultIndex;
	}
	
	public void setDefaultIndex(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}
	
	public String[] getButtonLabels() {
		return buttonLabels;
	}
	
	public void setButtonLabels(String[] dialogButtonLabels) {
		this.buttonLabels = dialogButtonLabels;
	}
	
	public int getImageType() {
		return imageType;
	}
	
	public void setImageType(int dialogImageType) {
		this.imageType = dialogImageType;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String dialogMessage) {
		this.message = dialogMessage;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String dialogTitle) {
		this.title = dialogTitle;
	}
	
	public Image getTitleImage() {
		return titleImage;
	}
	
	public void setTitleImage(Image dialogTitleImage) {
		this.titleImage = dialogTitleImage;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public void setDetail(String messageDetail) {
		this.detail = messageDetail;
	}
	
	public Shell getShell() {
		return shell;
	}
	
	public void setShell(Shell parentShell) {
		this.shell = parentShell;
	}
	
	public int getButtonSelected() {
		return buttonSelected;
	}
	
	public final int getEscapeButton() {
		return escapeButton;
	}
	
	public final void setEscapeButton(int escapeButton) {
		this.escapeButton = escapeButton;
	}
	
	public final Object getReturnedValue() {
		return returnedValue;
	}
	
	public final void setReturnedValue(Object returnedValue) {
		this.returnedValue = returnedValue;
	}
	
	/**
	 * Grid with no margins or spacing, so nested layouts line up flush.
	 */
	protected static GridLayout gridLayoutAuto(int numColumns) {
		GridLayout gl = new GridLayout();
		gl.numColumns = numColumns;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		return gl;
	}
	
	protected static GridData newGridDataSCFill(int span, int style) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = style;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}
	
	protected static GridData newGridDataSCFill(int span) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}
	
	protected static void createSeparator(Composite comp, int span) {
		{
			Label separator = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
			GridData gd = newGridDataSCFill(span);
			separator.setLayoutData(gd);
		}
	}
	
	/**
	 * Gives a control focus once after the delay, then drops the reference.
	 */
	class CounterTimer {
		Control controlActif = null;
		
		CounterTimer(Control c, int timeOut) {
			controlActif = c;
			Display.getDefault().timerExec(timeOut, new Runnable() {
				
				public void run() {
					controlActif.setFocus();
					controlActif = null;
				}
			});
		}
	}
	
	protected static GridLayout gridLayoutAuto(int numColumns, boolean equal) {
		GridLayout gl = gridLayoutAuto(numColumns);
		gl.makeColumnsEqualWidth = equal;
		return gl;
	}
	
	/**
	 * Null until open() has been called.
	 */
	public final MyMsgBox getMyDialog() {
		return this.myDialog;
	}
	
	public final void setMyDialog(MyMsgBox myDialog) {
		this.myDialog = myDialog;
	}
	
	public MyMsgBox myDialog;
}
