/*
 * A masked SWT entry field for a year-month-day date, with four ways to change it: letter
 * shortcuts typed into the field, a right-click menu that adds, subtracts or sets today, a popup
 * month calendar opened by double-click, Enter or F9, and completion of short input when focus
 * leaves. Every programmatic change goes through setBdText with the year followed by a two-digit
 * month and day, while getDate parses the separated text shown in myText back into a Calendar. The
 * calendar dialog hosts a TCalendar whose TDatePanel paints the month grid and takes mouse and
 * arrow keys. Each date picked there is written straight into the field through setDate, so both
 * dialog callers save the text first and put it back if the dialog ends without OK. The static
 * dateIdem, defaultDate and DTOC_SEP are shared by every instance.
 */
package ca.ralvivio.controls;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.validator.GenericValidator;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

import ru.nlmk.swt.SWTX;
import ru.nlmk.swt.SWTXException;
import ru.nlmk.swt.controls.TSpeedButton;
import ru.nlmk.swt.util.TImageManager;

public class DateText extends MaskedText {

	public static final int DEFAULT_WIDTH = 95;

	/**
	 * Shown through setErrorValidationMsg on focus loss when notFutur is set and a valid date
	 * falls outside the range checked by between.
	 */
	public static final String CETTE_DATE_EST_DANS_LE_FUTUR = Messages.getString("DateText.CETTE_DATE_EST_DANS_LE_FUTUR"); //$NON-NLS-1$

	/**
	 * Labels for the right-click menu, the calendar's tooltips and the month header, read from
	 * Messages once when the class loads; JANVIER to DECEMBRE and INCONNU are what getMonthName
	 * returns.
	 */
	protected static final String AJOUTER = Messages.getString("DateText.Ajouter"); //$NON-NLS-1$

	protected static final String UNE_JOURNEE = Messages.getString("DateText.uneJournee"); //$NON-NLS-1$

	protected static final String UNE_SEMAINE = Messages.getString("DateText.uneSemaine"); //$NON-NLS-1$

	protected static final String UN_MOIS = Messages.getString("DateText.unMois"); //$NON-NLS-1$

	protected static final String DEUX_MOIS = Messages.getString("DateText.deuxMois"); //$NON-NLS-1$

	protected static final String TROIS_MOIS = Messages.getString("DateText.troisMois"); //$NON-NLS-1$

	protected static final String SIX_MOIS = Messages.getString("DateText.sixMois"); //$NON-NLS-1$

	protected static final String UN_AN = Messages.getString("DateText.unAn"); //$NON-NLS-1$

	protected static final String ENLEVER = Messages.getString("DateText.Enlever"); //$NON-NLS-1$

	protected static final String AUJOURDHUI = Messages.getString("DateText.Aujourdhui"); //$NON-NLS-1$

	protected static final String CALENDRIER = Messages.getString("DateText.Calendrier"); //$NON-NLS-1$

	protected static final String ANNEE_PRECEDENTE = Messages.getString("DateText.Anneeprecedente"); //$NON-NLS-1$

	protected static final String MOIS_PRECEDENT = Messages.getString("DateText.Moisprecedent"); //$NON-NLS-1$

	protected static final String MOIS_SUIVANT = Messages.getString("DateText.Moissuivant"); //$NON-NLS-1$

	protected static final String ANNEE_SUIVANTE = Messages.getString("DateText.Anneesuivante"); //$NON-NLS-1$

	protected static final String JANVIER = Messages.getString("DateText.Janvier"); //$NON-NLS-1$

	protected static final String FEVRIER = Messages.getString("DateText.Fevrier"); //$NON-NLS-1$

	protected static final String MARS = Messages.getString("DateText.Mars"); //$NON-NLS-1$

	protected static final String AVRIL = Messages.getString("DateText.Avril"); //$NON-NLS-1$

	protected static final String MAI = Messages.getString("DateText.Mai"); //$NON-NLS-1$

	protected static final String JUIN = Messages.getString("DateText.Juin"); //$NON-NLS-1$

	protected static final String JUILLET = Messages.getString("DateText.Juillet"); //$NON-NLS-1$

	protected static final String AOUT = Messages.getString("DateText.Aout"); //$NON-NLS-1$

	protected static final String SEPTEMBRE = Messages.getString("DateText.Septembre"); //$NON-NLS-1$

	protected static final String OCTOBRE = Messages.getString("DateText.Octobre"); //$NON-NLS-1$

	protected static final String NOVEMBRE = Messages.getString("DateText.Novembre"); //$NON-NLS-1$

	protected static final String DECEMBRE = Messages.getString("DateText.Decembre"); //$NON-NLS-1$

	protected static final String INCONNU = Messages.getString("DateText.Inconnu"); //$NON-NLS-1$

	/**
	 * When true, every release of the left button in the field replaces its text with today's
	 * date, whatever was typed.
	 */
	private boolean autoDateDuJour = false;

	/**
	 * Factory taking a boxed style; a null style throws NullPointerException when it is unboxed.
	 */
	public static DateText getInstance(final Composite comp, final Integer style) {
		return new DateText(comp, style.intValue());
	}

	public static String dateIdem = ""; //$NON-NLS-1$

	/**
	 * Today as of class loading, not refreshed afterwards; the D key parses it back with
	 * DateUtil.stod.
	 */
	public static String defaultDate = DateUtil.dtos(Calendar.getInstance());

	/**
	 * Used both in the mask the constructor builds and in every split and validation pattern, so
	 * the parsing only matches a control's mask while this keeps the value it had when that
	 * control was built.
	 */
	public static String DTOC_SEP = "-"; //$NON-NLS-1$

	/**
	 * Scratch Calendar reused by addToDate; it holds the last date computed there.
	 */
	private Calendar tempDate;

	/**
	 * The popup built on the latest right-click, kept so the next right-click can dispose it
	 * before building a fresh one.
	 */
	private Menu rightClickMenu;

	/**
	 * When set, focus loss also checks that a valid date lies between the fixed lower bound and
	 * today and marks it in error if not.
	 */
	protected boolean notFutur = false;

	protected boolean showFinSem = true;

	/**
	 * Day step for the S (forward) and A (backward) shortcut letters.
	 */
	protected int nombreJourS_A = 7;

	/**
	 * Builds the year, then month and day padded to two digits, with no separators, and hands it
	 * to setBdText. For example 5 March 2021 gives "20210305"; Calendar.MONTH is zero-based, hence
	 * the +1.
	 */
	public void setDate(final Calendar date) {
		if (date != null) {
			String textTemp = String.valueOf(date.get(Calendar.YEAR));
			textTemp += addZero(String.valueOf(date.get(Calendar.MONTH) + 1));
			textTemp += addZero(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
			setBdText(textTemp);
		} else {
			// A null date clears the field.
			this.setBdText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Returns null unless the shown text, trimmed, is exactly 10 characters (year, separator,
	 * month, separator, day); any empty part also gives null. Fields other than year, month and
	 * day keep the current time of day from getInstance.
	 */
	public Calendar getDate() {
		Calendar ret = null;
		if (myText.getText().trim().length() == 10) {
			// split takes a regular expression, so a separator that has a special meaning in
			// regular expressions would not split as written.
			final String[] textTemp = myText.getText().split(DTOC_SEP);
			ret = Calendar.getInstance(LocalDate.localTimeZone);
			if (textTemp[0].trim().length() == 0) {
				return null;
			}
			ret.set(Calendar.YEAR, Integer.parseInt(textTemp[0]));
			if (textTemp[1].trim().length() == 0) {
				return null;
			}
			ret.set(Calendar.MONTH, Integer.parseInt(textTemp[1]) - 1);
			if (textTemp[2].trim().length() == 0) {
				return null;
			}
			ret.set(Calendar.DAY_OF_MONTH, Integer.parseInt(textTemp[2]));
		}
		return ret;
	}

	/**
	 * Wires one TextChangeListener to three event types, then adds the Enter/F9 key handling and
	 * the right-click menu on the inner text.
	 */
	public DateText(final Composite comp, final int style) {
		// The mask is four digit slots, separator, two, separator, two, matching the 10-character
		// text that getDate expects.
		super(comp, style,
				new StringBuffer(10).append("9999").append(DTOC_SEP).append("99").append(DTOC_SEP).append("99").toString(), MaskedText.VALID_NOT, MaskedText.CASE_NORMAL ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A single instance serves Verify, MouseDoubleClick and FocusOut, telling them apart by
		// event.type in handleEvent.
		final TextChangeListener list = new TextChangeListener();
		myText.addListener(SWT.Verify, list);
		myText.addListener(SWT.MouseDoubleClick, list);
		myText.addListener(SWT.FocusOut, list);

		myText.addKeyListener(new KeyListener() {

			public void keyPressed(final KeyEvent e) {
				final boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR) || (e.keyCode == SWT.CR);
				if (hasDoneCR || (e.keyCode == SWT.F9)) {
					// Cancelling the key stops the default Enter handling before the calendar
					// opens.
					e.doit = false;
					// Sends a synthetic double-click so Enter and F9 take exactly the double-click
					// path in TextChangeListener: the first press on a read-only field makes it
					// editable, and later presses open the calendar.
					myText.notifyListeners(SWT.MouseDoubleClick,new Event());
				}
			}

			public void keyReleased(final KeyEvent arg0) {
				// nothing
			}

		});

		myText.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				// Captured on every mouse release; the Aujourdhui menu item below uses this same
				// instance, so it sets the date as of the right-click, not as of the menu choice.
				final Calendar today = Calendar.getInstance();
				if ((e.button == 1) && isAutoDateDuJour()) {
					setBdText(String.valueOf(today.get(Calendar.YEAR))+addZero(String.valueOf(today.get(Calendar.MONTH) + 1))+addZero(String.valueOf(today.get(Calendar.DAY_OF_MONTH))));
				} else if (e.button == 3) {
					// The menus of the previous right click go before new ones are made.
					if (rightClickMenu != null) rightClickMenu.dispose();
					// The menu is parented to myText and built anew on every right-click, with
					// submenus Ajouter and Enlever, then Aujourdhui and Calendrier.
					Menu menu = new Menu(myText);
					rightClickMenu = menu;
					menu.setVisible(true);

					MenuItem item = new MenuItem(menu, SWT.CASCADE);
					item.setText(AJOUTER);
					Menu menu2 = new Menu(menu);
					menu2.setVisible(true);
					item.setMenu(menu2);
					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UNE_JOURNEE);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							// DAY_OF_YEAR is added through Calendar.add, which carries into the
							// next year, so 31 December plus one day gives 1 January.
							addToDate(Calendar.DAY_OF_YEAR, 1);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UNE_SEMAINE);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.DAY_OF_YEAR, 7);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UN_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							// Calendar.add clamps the day to the new month's length, so 31 January
							// 2021 plus one month gives 28 February 2021.
							addToDate(Calendar.MONTH, 1);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(DEUX_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, 2);
						}
					});
					
					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(TROIS_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, 3);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(SIX_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, 6);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UN_AN);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.YEAR, 1);
						}
					});

					item = new MenuItem(menu, SWT.CASCADE);
					item.setText(ENLEVER);
					// menu2 is reused for the Enlever submenu; its items mirror Ajouter with
					// negative amounts.
					menu2 = new Menu(menu);
					menu2.setVisible(true);
					item.setMenu(menu2);
					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UNE_JOURNEE);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.DAY_OF_YEAR, -1);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UNE_SEMAINE);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.DAY_OF_YEAR, -7);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UN_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, -1);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(DEUX_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, -2);
						}
					});
					
					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(TROIS_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, -3);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(SIX_MOIS);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.MONTH, -6);
						}
					});

					item = new MenuItem(menu2, SWT.CASCADE);
					item.setText(UN_AN);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							addToDate(Calendar.YEAR, -1);
						}
					});

					item = new MenuItem(menu, SWT.CASCADE);
					item.setText(AUJOURDHUI);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							setBdText(String.valueOf(today.get(Calendar.YEAR))+addZero(String.valueOf(today.get(Calendar.MONTH) + 1))+addZero(String.valueOf(today.get(Calendar.DAY_OF_MONTH))));
						}
					});
					item = new MenuItem(menu, SWT.CASCADE);
					item.setText(CALENDRIER);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							// The calendar starts on the date currently shown if it parses as a
							// strict separated date, otherwise on today (see validStrDate).
							CalendarDialog cal = new CalendarDialog(myText,myText.getText());
							// Saved before opening because picking days inside the dialog already
							// rewrites the field.
							final String before = getBdText();
							// JFace dialogs block on open by default, so the return code is read
							// only after the dialog has closed.
							cal.open();
							// Cancel puts back the text the calendar changed while it was open.
							if (cal.getReturnCode() == Window.OK) {
								final Calendar dateToPut = Calendar.getInstance();
								// The TCalendar month is zero-based like Calendar.MONTH, so it can
								// be passed straight to set.
								dateToPut.set(cal.getCal().getYear(), cal.getCal().getMonth(), cal.getCal().getDay());
								setBdText(String.valueOf(dateToPut.get(Calendar.YEAR))+addZero(String.valueOf(dateToPut.get(Calendar.MONTH) + 1))+addZero(String.valueOf(dateToPut.get(Calendar.DAY_OF_MONTH))));
							} else {
								setBdText(before);
							}
						}
					});
				}
			}
		});
		keepRightClickFromGtk();
	}

	/**
	 * Focus goes to the inner Text, which owns the input and all the listeners.
	 */
	public boolean setFocus() {
		return myText.setFocus();
	}

	/**
	 * Starts from the shown date, or today when getDate gives null (empty or incomplete text),
	 * applies Calendar.add and writes the result back through setDate.
	 */
	protected void addToDate(final int field, final int amount) {
		tempDate = getDate();
		if (tempDate == null) {
			tempDate = Calendar.getInstance();
		}
		tempDate.add(field, amount);
		this.setDate(tempDate);
	}

	/**
	 * Pads to two characters only, for month and day; "7" becomes "07" and "12" is unchanged.
	 */
	protected String addZero(String jour) {
		if (jour.length() < 2) {
			jour = "0" + jour; //$NON-NLS-1$
		}
		return jour;
	}

	/**
	 * Prepends zeros until the string reaches len; a longer string is returned as is.
	 * addZero("312", 4) gives "0312".
	 */
	protected String addZero(String jour, final int len) {
		while (jour.length() < len) {
			jour = "0" + jour; //$NON-NLS-1$
		}
		return jour;
	}

	/**
	 * Dispatches on event.type: Verify handles shortcut letters, MouseDoubleClick opens the
	 * calendar, and FocusOut completes, validates and colours the input.
	 */
	protected class TextChangeListener implements Listener {
		public void handleEvent(final Event event) {
			// Nothing is handled while the inherited fromMe flag is set.
			if (!fromMe) {
				if (event.type == SWT.Verify) {
					// Upper-cased so that lower- and upper-case letters act the same.
					final char eventChar = String.valueOf(event.character).toUpperCase().charAt(0);
					boolean doSetText = true;
					// Today is the base whenever the current text is not a valid date in either
					// form.
					Calendar dateToPut = Calendar.getInstance();
					String theText = myText.getText();
					String dateFormat = new StringBuffer(10).append("yyyy").append(DTOC_SEP).append("MM").append(DTOC_SEP).append("dd").toString(); //$NON-NLS-1$
					// Strict parsing in either the compact 8-digit form or the separated form; the
					// compact form is rewritten with separators so that one split handles both.
					if (GenericValidator.isDate(theText, "yyyyMMdd", true) || GenericValidator.isDate(theText, dateFormat, true)) { //$NON-NLS-1$
						if (theText.length() == 8) {
							theText = theText.substring(0, 4) + DTOC_SEP + theText.substring(4, 6) + DTOC_SEP + theText.substring(6, 8);
						}
						final String[] tempText = theText.split(DTOC_SEP);
						dateToPut.set(Calendar.YEAR, Integer.parseInt(tempText[0]));
						dateToPut.set(Calendar.MONTH, Integer.parseInt(tempText[1]) - 1);
						dateToPut.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tempText[2]));
					}
					final int nbjr = getNombreJourS_A();
	
					switch (eventChar) {
					case 'H':
						// getActualMaximum takes leap years into account: February 2024 gives 29.
						dateToPut.set(Calendar.DAY_OF_MONTH, dateToPut.getActualMaximum(Calendar.DAY_OF_MONTH));
						break;
					case 'M':
						dateToPut.set(Calendar.DAY_OF_MONTH, 1);
						break;
	
					case 'Q':
						dateToPut.add(Calendar.MONTH, -1);
						break;
					case 'W':
						dateToPut.add(Calendar.MONTH, 1);
						break;
					case 'S':
						dateToPut.add(Calendar.DAY_OF_MONTH, nbjr);
						break;
					case 'A':
						dateToPut.add(Calendar.DAY_OF_MONTH, -nbjr);
						break;
					case 'T': // 84
						dateToPut = Calendar.getInstance();
						break;
					case 'I': // 73
						// dateIdem is written directly, so doSetText is cleared to skip the common
						// write below.
						if (dateIdem.length() == 8) {
							setBdText(dateIdem);
						}
						doSetText = false;
						break;
					case 'Z': // 90
						dateToPut.add(Calendar.DAY_OF_MONTH, -1);
						break;
					case 'X': // 88
						dateToPut.add(Calendar.DAY_OF_MONTH, 1);
						break;
					case 'D': // 68
						dateToPut = DateUtil.stod(defaultDate);
						break;
					default:
						// Any other character, digits included, leaves the date alone here.
						doSetText = false;
					}
	
					if (doSetText) {
						setBdText(String.valueOf(dateToPut.get(Calendar.YEAR))+addZero(String.valueOf(dateToPut.get(Calendar.MONTH) + 1))+addZero(String.valueOf(dateToPut.get(Calendar.DAY_OF_MONTH))));
					}
				} else if (event.type == SWT.MouseDoubleClick) {
					// The cast holds because this listener is only registered on myText; for the
					// synthetic event sent by keyPressed, notifyListeners sets the widget to the
					// receiver.
					final Text text = (Text) event.widget;
					// On a read-only field the first double-click only makes it editable; the
					// calendar opens on a later one.
					if (!text.getEditable()) {
						text.setEditable(true);
					} else {
						CalendarDialog cal = new CalendarDialog(text,text.getText());
						final String before = getBdText();
						cal.open();
						if (cal.getReturnCode() == Window.OK) {
							final Calendar dateToPut = Calendar.getInstance();
							dateToPut.set(cal.getCal().getYear(), cal.getCal().getMonth(), cal.getCal().getDay());
							setBdText(String.valueOf(dateToPut.get(Calendar.YEAR))+addZero(String.valueOf(dateToPut.get(Calendar.MONTH) + 1))+addZero(String.valueOf(dateToPut.get(Calendar.DAY_OF_MONTH))));
						} else {
							// Any close other than OK, such as Escape or the window's close box,
							// restores the text saved before opening.
							setBdText(before);
						}
					}
				} else if (event.type == SWT.FocusOut) {
					// Stays true unless the range check below runs and fails.
					boolean isPeriodOk = true;
					// Completes short input with today's month and year. In March 2021, "5"
					// becomes "0305", which is 4 long, so the next step makes "20210305"; "312" is
					// padded to "0312", giving "20210312". Lengths 5 to 7 are left unchanged.
					if ((getBdText().trim().length() > 0) && (getBdText().trim().length() < 8)) {
						final Calendar dateToPut = Calendar.getInstance();
						if (getBdText().trim().length() <= 2) {
							setBdText(addZero(String.valueOf(dateToPut.get(Calendar.MONTH) + 1), 2) + addZero(getBdText(), 2));
						}
						if (getBdText().trim().length() <= 4) {
							setBdText(addZero(String.valueOf(dateToPut.get(Calendar.YEAR)), 4) + addZero(getBdText(), 4));
						}
					}
					// Strict validation of the separated form actually shown in the field, after
					// any completion above.
					final boolean isDateOk = GenericValidator.isDate(myText.getText(), new StringBuffer("yyyy").append(DTOC_SEP).append("MM").append(DTOC_SEP).append("dd").toString(), true); //$NON-NLS-1$
					if (isNotFutur() && isDateOk) {
						final String thisDate = getBdText();
						final String today = DateUtil.dtos(Calendar.getInstance()); 
						// Plain string comparison against the fixed lower bound and today's
						// DateUtil.dtos text; this orders dates correctly only when all three use
						// the same zero-padded digit layout, as with "20210305" between "18500101"
						// and "20210310".
						isPeriodOk = between(thisDate, "18500101", today); //$NON-NLS-1$
					}
					if (isPeriodOk && isDateOk) {
						dateIdem = getBdText();
						myText.setForeground(null);
					} else {
						// An empty field is not marked in error.
						if (myText.getText().length() == 0) {
							myText.setForeground(null);
						} else {
							if (!isPeriodOk) {
								setErrorValidationMsg(CETTE_DATE_EST_DANS_LE_FUTUR);
							}
							myText.setForeground(systemColorBACKGROUND);
							myText.setForeground(colorForground);
						}
					}
				}

			}
		}

	}
	
	/**
	 * Inclusive on both ends, using String.compareTo, so it orders by characters rather than by
	 * numeric value.
	 */
	protected static boolean between(final String value, final String lower, final String upper) {
		if ((lower.compareTo(value) <= 0) && (upper.compareTo(value) >= 0)) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.controls.MaskedText#disposeColors()
	 */
	@Override
	protected void disposeColors() {
		// Frees only the colours this class creates with new Color; the system colours obtained
		// from getSystemColor belong to the Display and must not be disposed.
		super.disposeColors();
		colorForground.dispose();
		colorBackground.dispose();
		systemRed.dispose();
		systemBlack.dispose();
		systemWhite.dispose();
	}
	
	/**
	 * getDate keeps the current time of day, taken just before the getInstance it is compared
	 * with, so today counts as not in the future and tomorrow does.
	 */
	public final boolean isFutur() {
		boolean future = false;
		if ((getDate() != null) && getDate().after(Calendar.getInstance())) {
   			future = true;
   		}
		return future;
	}

	/**
	 * Dialog whose whole content is a TCalendar; it closes only through okPressed or
	 * cancelPressed, called from the date panel on a double-click, Space, Enter or Escape.
	 */
	public class CalendarDialog extends TitleAreaDialog {
		/**
		 * Starting day, zero-based month (as Calendar.MONTH) and year, copied into the TCalendar
		 * by createContents.
		 */
		private int jour = 1;

		private int mois = 0;

		private int an = Calendar.getInstance().get(Calendar.YEAR);

		private TCalendar cal;

		public CalendarDialog(final Shell parentShell) {
			super(parentShell);
			final Calendar calDate = Calendar.getInstance();
			jour = calDate.get(Calendar.DAY_OF_MONTH);
			mois = calDate.get(Calendar.MONTH);
			an = calDate.get(Calendar.YEAR);
		}

		/**
		 * m is zero-based, as Calendar.MONTH.
		 */
		public CalendarDialog(final Shell parentShell, final int j, final int m, final int a) {
			super(parentShell);
			jour = j;
			mois = m;
			an = a;
		}

		public CalendarDialog(final Shell parentShell, final Calendar calDate) {
			super(parentShell);
			jour = calDate.get(Calendar.DAY_OF_MONTH);
			mois = calDate.get(Calendar.MONTH);
			an = calDate.get(Calendar.YEAR);
		}

		/**
		 * Parents the dialog on the text's shell and starts on the date that the text holds.
		 */
		public CalendarDialog(final Text text, final String strDate) {
			super(text.getShell());
			validStrDate(strDate);
		}

        public CalendarDialog(final Shell parentShell, final String strDate) {
            super(parentShell);
            validStrDate(strDate);
        }

		/**
		 * Only a strictly valid separated date is converted with DateUtil.ctod; anything else,
		 * including an empty string, starts the dialog on today.
		 */
		public final void validStrDate(final String strDate) {
			Calendar calDate;
			if (GenericValidator.isDate(strDate, new StringBuffer("yyyy").append(DTOC_SEP).append("MM").append(DTOC_SEP).append("dd").toString(), true))			 //$NON-NLS-1$
				calDate = DateUtil.ctod(strDate);
			else
				calDate = Calendar.getInstance();
			jour = calDate.get(Calendar.DAY_OF_MONTH);
			mois = calDate.get(Calendar.MONTH);
			an = calDate.get(Calendar.YEAR);
		}

		/**
		 * Replaces the contents JFace would build, so there is no title area or button bar, only
		 * the calendar. updateDate normalises the starting date and writes it into the field at
		 * once.
		 */
		public final Control createContents(final Composite comp) {
			cal = new TCalendar(comp, this, SWT.NONE);
			cal.setDay(jour);
			cal.setMonth(mois);
			cal.setYear(an);
			
			final GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalSpan = 2;
			cal.setLayoutData(gridData);
			cal.updateDate();
			return cal;
		}

		/**
		 * Re-declared public so the date panel, which is not a Dialog subclass, can call it; sets
		 * the OK return code and closes.
		 */
		public final void okPressed() {
			super.okPressed();
		}

		public final void cancelPressed() {
			super.cancelPressed();
		}

		/**
		 * Gets the an.
		 * 
		 * @return Returns a int
		 */
		public final int getAn() {
			return an;
		}

		/**
		 * Gets the cal.
		 * 
		 * @return Returns a TCalendar
		 */
		public final TCalendar getCal() {
			return cal;
		}

		/**
		 * Gets the jour.
		 * 
		 * @return Returns a int
		 */
		public final int getJour() {
			return jour;
		}

		/**
		 * Gets the mois.
		 * 
		 * @return Returns a int
		 */
		public final int getMois() {
			return mois;
		}

		/**
		 * Sets the an.
		 * 
		 * @param value
		 *            The an to set
		 */
		public final void setAn(final int value) {
			this.an = value;
		}

		/**
		 * Sets the cal.
		 * 
		 * @param calendar
		 *            The cal to set
		 */
		public final void setCal(final TCalendar calendar) {
			this.cal = calendar;
		}

		/**
		 * Sets the jour.
		 * 
		 * @param value
		 *            The jour to set
		 */
		public final void setJour(final int value) {
			this.jour = value;
		}

		/**
		 * Sets the mois.
		 * 
		 * @param value
		 *            The mois to set
		 */
		public final void setMois(final int value) {
			this.mois = value;
		}

	}

	/**
	 * Month header with year and month stepping buttons above a painted day grid. m_Year, m_Month
	 * (zero-based) and m_Day are shared by the buttons, the panel and the dialog, and are
	 * normalised through a lenient Calendar before each write to the field.
	 */
	public class TCalendar extends Composite {

		/**
		 * Canvas that paints a Sunday-first grid for m_Year and m_Month and changes m_Day by mouse
		 * and keyboard.
		 */
		private class TDatePanel extends Canvas {

			private final Display m_Display;

			private final int m_RowSize;

			private final int m_ColSize;

			private final Calendar m_Calendar;

			public TDatePanel(final Composite parent, final int style) {
				// NO_BACKGROUND stops SWT from clearing the canvas, which is why onPaint fills
				// every pixel through an off-screen image.
				super(parent, style | SWT.NO_BACKGROUND | SWT.NO_REDRAW_RESIZE);
				m_Display = Display.getDefault();
				m_Calendar = Calendar.getInstance();

				// Cells are three widths of "Q" wide and 1.2 text heights tall; the cell size is
				// fixed once, from the font at construction.
				final GC gc = new GC(this);
				final Point p = gc.stringExtent("Q"); //$NON-NLS-1$
				gc.dispose();
				m_ColSize = p.x * 3;
				m_RowSize = (int) (p.y * 1.2);

				addPaintListener(new PaintListener() {
					public final void paintControl(final PaintEvent event) {
						onPaint(event);
					}
				});
				// A resize repaints the whole canvas, since NO_REDRAW_RESIZE would otherwise leave
				// areas unpainted.
				addControlListener(new ControlAdapter() {
					public final void controlResized(final ControlEvent e) {
						redraw();
					}
				});
				addKeyListener(new KeyAdapter() {
					public final void keyPressed(final KeyEvent e) {
						onKeyDown(e);
					}
				});
				addMouseListener(new MouseListener() {

					public final void mouseDoubleClick(final MouseEvent me) {
						onMouseDown(me);
						// A double-click first selects the day under the pointer, then confirms
						// the dialog with OK.
						calendarDialog.okPressed();
					}

					public final void mouseDown(final MouseEvent me) {
						onMouseDown(me);
					}

					public final void mouseUp(final MouseEvent me) {
						// nothing
					}

				});
			}

			/**
			 * Clicks outside every day cell give -1 and are ignored. A hit fires a Selection event
			 * and writes the date into the field.
			 */
			public void onMouseDown(final MouseEvent e) {
				final int day = getDayFromPoint(e.x, e.y);
				if (day > 0) {
					m_Day = day;
					dateSelected(true);
					// setDate here resolves to DateText.setDate, so the enclosing field's text
					// changes as soon as a day is picked.
					setDate(normalizeDay());
					redraw();
				}
			}

			/**
			 * Single-letter headers for positions 1 to 7, starting with Sunday; any other value
			 * throws SWTXException.
			 */
			private String getDayName(final int day) {

				switch (day) {
				case 1:
					return "D"; //$NON-NLS-1$

				case 2:
					return "L"; //$NON-NLS-1$

				case 3:
					return "M"; //$NON-NLS-1$

				case 4:
					return "M"; //$NON-NLS-1$

				case 5:
					return "J"; //$NON-NLS-1$

				case 6:
					return "V"; //$NON-NLS-1$

				case 7:
					return "S"; //$NON-NLS-1$

				}

				throw new SWTXException(new StringBuffer("Iaecaanoiue iiia(c)# aeiye a iaaeaea: ").append(day).toString()); //$NON-NLS-1$
			}

			/**
			 * Maps Calendar's day-of-week constants to positions 1 to 7 starting with Sunday, the
			 * column order of the grid; -1 for anything else.
			 */
			private int calendarDayToNormal(final int day) {
				switch (day) {
				case Calendar.SUNDAY:
					return 1;

				case Calendar.MONDAY:
					return 2;

				case Calendar.TUESDAY:
					return 3;

				case Calendar.WEDNESDAY:
					return 4;

				case Calendar.THURSDAY:
					return 5;

				case Calendar.FRIDAY:
					return 6;

				case Calendar.SATURDAY:
					return 7;

				}
				return -1;
			}

			/**
			 * Hit test that scans the days of the shown month and returns the first cell
			 * containing the point.
			 */
			private int getDayFromPoint(final int x, final int y) {
				// Tests each day's cell rectangle in turn; day numbers start at 1, so -1 means no
				// hit.
				final int maxDay = getMaxDay();
				for (int i = 1; i <= maxDay; i++) {
					final Point p = getDayPoint(i);
					final Rectangle r = new Rectangle(p.x, p.y, m_ColSize, m_RowSize);
					if (r.contains(x, y)) { return i; }
				}
				return -1;
			}

			/**
			 * Column is the weekday position; row is 1 plus the week index counted from the
			 * weekday of the 1st, with row 0 kept for the headers. In a month starting on
			 * Wednesday the offset is 3, so day 5 (a Sunday) gets column 0 and row 1 + (3 + 4) / 7
			 * = 2.
			 */
			private Point getDayPoint(final int day) {
				m_Calendar.set(Calendar.YEAR, m_Year);
				m_Calendar.set(Calendar.MONTH, m_Month);

				m_Calendar.set(Calendar.DAY_OF_MONTH, 1);
				final int first_day_of_week = calendarDayToNormal(m_Calendar.get(Calendar.DAY_OF_WEEK)) - 1;

				m_Calendar.set(Calendar.DAY_OF_MONTH, day);
				final int day_of_week = calendarDayToNormal(m_Calendar.get(Calendar.DAY_OF_WEEK));

				final int x = (day_of_week - 1) * m_ColSize;
				final int y = (1 + (first_day_of_week + day - 1) / 7) * m_RowSize;
				return new Point(x, y);
			}

			/**
			 * Sets day 28, 29 and so on in the shared lenient m_Calendar until the month rolls
			 * over. February 2021 rolls at day 29, giving 28; a 31-day month rolls at 32, giving
			 * 31.
			 */
			private int getMaxDay() {
				m_Calendar.set(Calendar.YEAR, m_Year);
				m_Calendar.set(Calendar.MONTH, m_Month);

				int day = 28;
				for (int i = 0; i < 10; i++, day++) {
					m_Calendar.set(Calendar.DAY_OF_MONTH, day);
					if (m_Calendar.get(Calendar.MONTH) != m_Month) { return day - 1; }
				}
				return -1;
			}

			/**
			 * Draws into an image the size of the client area and copies it in one step, so no
			 * partly drawn grid is ever shown.
			 */
			public void onPaint(final PaintEvent event) {
				final Rectangle rect = getClientArea();
				final GC gc0 = event.gc;
				final Image image = new Image(m_Display, rect.width, rect.height);
				final GC gc = new GC(image);
				gc.setBackground(systemColorBACKGROUND);
				gc.fillRectangle(rect);

				// Dessiner les jours
				int x = 0;
				int y = 0;
				for (int i = 0; i < 7; i++) {
					// The seventh column, Saturday, gets a red header; the loop below colours
					// Saturdays red in the grid.
					if (i == 6) {
						gc.setForeground(systemRed);
					}
					SWTX.drawTextImage(gc, getDayName(1 + i), 55, null, 0, x, 0, m_ColSize, m_RowSize);
					x += m_ColSize;
				}
				// Headers are followed by two black lines, one at the top edge and one under the
				// header row.
				gc.setForeground(systemBlack);
				y += m_RowSize;
				gc.drawLine(0, 0, rect.width, 0);
				gc.drawLine(0, y - 1, rect.width, y - 1);

				m_Calendar.set(Calendar.YEAR, m_Year);
				m_Calendar.set(Calendar.MONTH, m_Month);

				// Walks the days until the lenient calendar rolls into the next month, so it stops
				// after the month's last day.
				for (int i = 1; true; i++) {
					m_Calendar.set(Calendar.DAY_OF_MONTH, i);
					if (m_Calendar.get(Calendar.MONTH) != m_Month) {
						break;
					}
					final int day_of_week = calendarDayToNormal(m_Calendar.get(Calendar.DAY_OF_WEEK));
					final Point p = getDayPoint(i);
					// The selected day uses the system list selection colours; other days are red
					// on Saturday and black otherwise.
					if (i == m_Day) {
						gc.setForeground(systemListSelectionText);
						gc.setBackground(systemListSelection);
					} else {
						gc.setBackground(systemColorBACKGROUND);
						if (day_of_week == 7) {
							gc.setForeground(systemRed);
						} else {
							gc.setForeground(systemBlack);
						}
					}
					SWTX.drawTextImage(gc, "" + i, 55, null, 0, p.x, p.y, m_ColSize, m_RowSize); //$NON-NLS-1$
				}
				gc0.drawImage(image, 0, 0);
				// The GC and image are created anew on each paint and disposed once they have been
				// copied.
				gc.dispose();
				image.dispose();
			}

			/**
			 * Escape and Space/Enter close the dialog; arrows and Page Up/Down move m_Day or
			 * m_Month, leaving normalizeDay to fix values that went out of range.
			 */
			protected void onKeyDown(final KeyEvent e) {
				if (e.character == SWT.ESC) {
					dateSelected(false);
					calendarDialog.cancelPressed();
					return;
				} else if ((e.character == ' ') || (e.character == '\r')) {
					e.doit = false;
					dateSelected(true);
					calendarDialog.okPressed();
					return;
				}

				// Saved so the repaint and the label refresh only happen when the key changed
				// something.
				final int oldDay = m_Day;
				final int oldMonth = m_Month;

				if (e.keyCode == SWT.ARROW_LEFT) {
					m_Day--;
				}

				if (e.keyCode == SWT.ARROW_RIGHT) {
					m_Day++;
				}

				if (e.keyCode == SWT.ARROW_UP) {
					// Going up from 3 March 2021 gives -4, so the month becomes February and the
					// day 28 - 4 = 24, seven days earlier.
					m_Day -= 7;
					if (m_Day < 1) {
						if (m_Month == 0) {
							m_Year--;
							m_Month = 11;
						} else {
							m_Month--;
						}
						m_Day = getMaxDay() + m_Day;
					}
				}

				if (e.keyCode == SWT.ARROW_DOWN) {
					// The month's length is read before moving on: from 28 January, 35 is over 31,
					// so the date becomes day 4 of the next month, with m_Month reaching 12 after
					// December until normalizeDay carries it into the year.
					final int oldMaxDay = getMaxDay();
					m_Day += 7;
					if (m_Day > oldMaxDay) {
						m_Month++;
						m_Day = m_Day - oldMaxDay;
					}
				}

				// Page Up and Page Down keep the day number, so a day past the new month's end
				// carries forward: 31 March 2021 with Page Up becomes 3 March.
				if (e.keyCode == SWT.PAGE_UP) {
					m_Month--;
				}

				if (e.keyCode == SWT.PAGE_DOWN) {
					m_Month++;
				}

				// Normalises out-of-range values (day 0 becomes the last day of the previous
				// month) and writes the date into the field after every key, even when it did not
				// change.
				setDate(normalizeDay());

				// The month label is only refreshed when the month changed; year changes here
				// always come with a month change.
				if ((m_Day != oldDay) || (m_Month != oldMonth)) {
					redraw();
					if (m_Month != oldMonth) {
						panelChanged();
					}
				}
			}

			/**
			 * Seven columns by seven rows: one header row plus room for six week rows, whatever
			 * the hints are.
			 */
			public Point computeSize(final int wHint, final int hHint, final boolean changed) {
				return new Point(7 * m_ColSize, 7 * m_RowSize);
			}
		}

		/**
		 * The dialog that the panel closes with OK or Cancel.
		 */
		CalendarDialog calendarDialog;

		/**
		 * Placeholder date until the dialog's createContents calls setDay, setMonth and setYear;
		 * m_Month is zero-based.
		 */
		protected int m_Year = 2002;

		protected int m_Month = 7;

		protected int m_Day = 10;

		private final Label m_MonthLabel;

		private final TDatePanel m_DatePanel;

		protected TImageManager m_ImageManager;
		
		/**
		 * The auto-repeat timer for held stepping buttons; each new press replaces it.
		 */
		protected Timer timer;
		
		protected TimerTask task;
		
		/**
		 * Set by a button's mouseDown and cleared by its mouseUp; the timer task reads it on the
		 * UI thread to decide whether to keep stepping.
		 */
		protected boolean mouseIsDown = false;
		
		/**
		 * Count of steps taken at the current rate; it selects when the task switches to the
		 * faster rate.
		 */
		protected int timeDown = 0;

		/**
		 * Lays out the four stepping buttons around the month label on one row, with the date
		 * panel spanning all five columns below.
		 */
		public TCalendar(final Composite parent, final CalendarDialog calDg, final int style) {
			super(parent, style);
			calendarDialog = calDg;
			m_ImageManager = new TImageManager(getClass());
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(final DisposeEvent e) {
					m_ImageManager.dispose();
				}
			});

			final GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 5;
			
			gridLayout.verticalSpacing = 0;
			gridLayout.horizontalSpacing = 0;
			gridLayout.marginHeight = 1;
			gridLayout.marginWidth = 1;

			// The black composite background shows through the one-pixel margins as a thin frame.
			setBackground(systemBlack);
			setLayout(gridLayout);

			TSpeedButton prevYear = new TSpeedButton(this, SWT.NONE);
			
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gridData.heightHint = 20;
			gridData.widthHint = 20;
			prevYear.setLayoutData(gridData);
			prevYear.setImage(m_ImageManager.get("prev_year.gif")); //$NON-NLS-1$
			prevYear.setToolTipText(ANNEE_PRECEDENTE);
			prevYear.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(final MouseEvent arg0) { // nothing
				}

				public void mouseDown(final MouseEvent arg0) {
					// The task runs its first step at once, so a single click moves one year;
					// holding repeats every 250 ms.
					mouseIsDown = true;
					createYearTask(-1,250);
				}

				public void mouseUp(final MouseEvent arg0) {
					// The next timer tick sees the flag cleared and cancels the task.
					mouseIsDown = false;
				}
			});

			TSpeedButton prevMonth = new TSpeedButton(this, SWT.NONE);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gridData.heightHint = 20;
			gridData.widthHint = 20;
			prevMonth.setLayoutData(gridData);
			prevMonth.setImage(m_ImageManager.get("prev_month.gif")); //$NON-NLS-1$
			prevMonth.setToolTipText(MOIS_PRECEDENT);
			prevMonth.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(final MouseEvent arg0) {
                    //nothing
				}

				public void mouseDown(final MouseEvent arg0) {
					mouseIsDown = true;
					createMonthTask(-1,250);
				}

				public void mouseUp(final MouseEvent arg0) {
					mouseIsDown = false;
				}
			});

			m_MonthLabel = new Label(this, SWT.CENTER);
			m_MonthLabel.setForeground(systemBlack);
			if (ON_LINUX) {
				// A GTK label shows its parent's black background: it takes the one a Windows
				// label has.
				m_MonthLabel.setBackground(systemColorBACKGROUND);
			}
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			// Matches the label's height to the buttons so that the header row is even.
			gridData.heightHint = prevYear.computeSize(20, 20).y;
			m_MonthLabel.setLayoutData(gridData);
			
			TSpeedButton nextMonth = new TSpeedButton(this, SWT.NONE);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			gridData.widthHint = 20;
			gridData.heightHint = 20;
			nextMonth.setLayoutData(gridData);
			nextMonth.setImage(m_ImageManager.get("next_month.gif")); //$NON-NLS-1$
			nextMonth.setToolTipText(MOIS_SUIVANT);
			nextMonth.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(final MouseEvent arg0) { // nothing
				}

				public void mouseDown(final MouseEvent arg0) {
					mouseIsDown = true;
					createMonthTask(1,250);
				}

				public void mouseUp(final MouseEvent arg0) {
					mouseIsDown = false;
				}
			});
			
			TSpeedButton nextYear = new TSpeedButton(this, SWT.NONE);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			gridData.heightHint = 20;
			gridData.widthHint = 20;
			nextYear.setLayoutData(gridData);
			nextYear.setImage(m_ImageManager.get("next_year.gif")); //$NON-NLS-1$
			nextYear.setToolTipText(ANNEE_SUIVANTE);
			nextYear.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(final MouseEvent arg0) {// nothing
				}

				public void mouseDown(final MouseEvent arg0) {
					mouseIsDown = true;
					createYearTask(1,250);
				}

				public void mouseUp(final MouseEvent arg0) {
					mouseIsDown = false;
				}
			});

			m_DatePanel = new TDatePanel(this, SWT.NONE);

			gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			gridData.horizontalSpan = 5;
			m_DatePanel.setLayoutData(gridData);

			// Sets the month label from the placeholder date so it is never blank before
			// createContents runs.
			panelChanged();

			// Focus goes to the grid so the arrow keys, Escape and Enter reach onKeyDown.
			m_DatePanel.setFocus();
		}
		
        /**
         * The TimerTask runs on a timer thread, so each step goes through syncExec because SWT
         * widgets may only be touched on the UI thread. After 9 ticks held (about 2 s) the task
         * cancels itself and restarts at the faster given rate. cancel() here is the enclosing
         * TimerTask's. Each new task first ends the previous timer, so no earlier task keeps
         * stepping and no idle timer thread is left behind.
         */
        protected final void createYearTask(final int direction, final int interval) {
            task = new TimerTask() {
                @Override
                public void run() {
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            if (mouseIsDown) {
                                timeDown ++;
                                m_Year+=direction;
                                updateDate();
                            } else {
                                timeDown = 0;
                                cancel();
                            }
                            if (timeDown > 8) {
                                timeDown = 0;
                                cancel();
                                createYearTask(direction,100);
                            }
                        }
                    });
                }
            };
            if (timer != null) timer.cancel();
            timer = new Timer(true);
            timer.schedule(task, 0, interval);
        }
        
        /**
         * Same held-button scheme as createYearTask, stepping m_Month instead; normalizeDay
         * carries overflow into the year, so December plus one gives January of the next year.
         */
        protected final void createMonthTask(final int direction, final int interval) {
            task = new TimerTask() {
                @Override
                public void run() {
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            if (mouseIsDown) {
                                timeDown ++;
                                m_Month += direction;
                                updateDate();
                            } else {
                                timeDown = 0;
                                cancel();
                            }
                            if (timeDown > 8) {
                                timeDown = 0;
                                cancel();
                                createMonthTask(direction,100);
                            }
                        }
                    });
                }
            };
            if (timer != null) timer.cancel();
            timer = new Timer(true);
            timer.schedule(task, 0, interval);
        }
        
		/**
		 * Relies on the lenient default Calendar to turn out-of-range fields into a real date and
		 * copies the result back into the three fields. For example year 2020, month 12, day 5
		 * becomes January 5, 2021, and day 0 of March 2020 becomes February 29.
		 */
		public final Calendar normalizeDay() {
			final Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, m_Year);
			calendar.set(Calendar.MONTH, m_Month);
			calendar.set(Calendar.DAY_OF_MONTH, m_Day);
			m_Year = calendar.get(Calendar.YEAR);
			m_Month = calendar.get(Calendar.MONTH);
			m_Day = calendar.get(Calendar.DAY_OF_MONTH);
			return calendar;
		}

		/**
		 * The shared step after any change: normalise, write into the field, repaint the grid and
		 * refresh the header label.
		 */
		public void updateDate() {
			setDate(normalizeDay());
			m_DatePanel.redraw();
			panelChanged();
		}

		/**
		 * Takes a 1-based month; anything outside 1 to 12 gives INCONNU.
		 */
		private String getMonthName(final int month) {
			switch (month) {
			case 1:
				return JANVIER;
			case 2:
				return FEVRIER;
			case 3:
				return MARS;
			case 4:
				return AVRIL;
			case 5:
				return MAI;
			case 6:
				return JUIN;
			case 7:
				return JUILLET;
			case 8:
				return AOUT;
			case 9:
				return SEPTEMBRE;
			case 10:
				return OCTOBRE;
			case 11:
				return NOVEMBRE;
			case 12:
				return DECEMBRE;
			default:
				return INCONNU;
			}

		}

		protected void panelChanged() {
			// Converts the zero-based m_Month for getMonthName and shows it as "Month, Year".
			m_MonthLabel.setText(new StringBuffer(String.valueOf(getMonthName(m_Month + 1))).append(", ").append(m_Year).toString()); //$NON-NLS-1$
		}

		/**
		 * Fires SWT.Selection with doit carrying whether the choice was accepted (false on
		 * Escape).
		 */
		protected void dateSelected(final boolean good) {
			final Event event = new Event();
			event.doit = good;
			notifyListeners(SWT.Selection, event);
		}

		/**
		 * One TypedListener is registered for both Selection and DefaultSelection, so the listener
		 * gets both kinds of event.
		 */
		public void addSelectionListener(final SelectionListener listener) {
			checkWidget();
			if (listener == null) {
				SWT.error(SWT.ERROR_NULL_ARGUMENT);
			}
			final TypedListener typedListener = new TypedListener(listener);
			addListener(SWT.Selection, typedListener);
			addListener(SWT.DefaultSelection, typedListener);
		}

		public void removeSelectionListener(final SelectionListener listener) {
			checkWidget();
			if (listener == null) {
				SWT.error(SWT.ERROR_NULL_ARGUMENT);
			}
			removeListener(SWT.Selection, listener);
			removeListener(SWT.DefaultSelection, listener);
		}

		/**
		 * Gets the day.
		 * 
		 * @return Returns a int
		 */
		public int getDay() {
			return m_Day;
		}

		/**
		 * Sets the day.
		 * 
		 * @param day
		 *            The day to set
		 */
		public void setDay(final int day) {
			// Stores the value without normalising it and repaints the composite; createContents
			// later calls updateDate to normalise.
			this.m_Day = day;
			panelChanged();
			redraw();
		}

		/**
		 * Gets the month.
		 * 
		 * @return Returns a int
		 */
		public int getMonth() {
			return m_Month;
		}

		/**
		 * Sets the month.
		 * 
		 * @param month
		 *            The month to set
		 */
		public void setMonth(final int month) {
			this.m_Month = month;
			panelChanged();
			redraw();
		}

		/**
		 * Gets the year.
		 * 
		 * @return Returns a int
		 */
		public int getYear() {
			return m_Year;
		}

		/**
		 * Sets the year.
		 * 
		 * @param year
		 *            The year to set
		 */
		public void setYear(final int year) {
			this.m_Year = year;
			panelChanged();
			redraw();
		}

	}

	public final boolean isAutoDateDuJour() {
		return autoDateDuJour;
	}

	public final void setAutoDateDuJour(final boolean autoDateDuJour) {
		this.autoDateDuJour = autoDateDuJour;
	}

	/**
	 * These listener methods attach to the inner Text, so listeners receive events whose widget is
	 * the Text, not this control.
	 */
	public void addFocusListener(final FocusListener fl) {
		myText.addFocusListener(fl);
	}

	public void addKeyListener(final KeyListener kl) {
		myText.addKeyListener(kl);
	}

	public void addModifyListener(final ModifyListener ml) {
		myText.addModifyListener(ml);
	}

	public void addVerifyListener(final VerifyListener ml) {
		myText.addVerifyListener(ml);
	}

	public void setVisible(final boolean visible) {
		super.setVisible(visible);
	}
	
	public boolean getVisible() {
		return myText.getVisible();
	}

	public final boolean isNotFutur() {
		return notFutur;
	}

	public final void setNotFutur(final boolean notFutur) {
		this.notFutur = notFutur;
	}

	public final boolean isShowFinSem() {
		return showFinSem;
	}

	public final void setShowFinSem(final boolean showFinSem) {
		this.showFinSem = showFinSem;
	}

	public final int getNombreJourS_A() {
		return nombreJourS_A;
	}

	public final void setNombreJourS_A(final int nombreJourS_A) {
		this.nombreJourS_A = nombreJourS_A;
	}

	/**
	 * Colours made here belong to this instance and are freed by disposeColors; they are created
	 * on the default Display when the instance is built.
	 */
	protected final Color colorForground = new Color(Display.getDefault(), 255, 0, 0);	// rouge
	protected final Color colorBackground = new Color(Display.getDefault(), 128, 255, 128);
	/**
	 * System colours are owned by the Display; this one also serves as the calendar's background
	 * and is used when the field is marked in error.
	 */
	public final Color systemColorBACKGROUND = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	protected final Color systemRed = new Color(Display.getDefault(), 255, 0, 0);
	protected final Color systemBlack = new Color(Display.getDefault(), 0, 0, 0);
	protected final Color systemListSelection = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	protected final Color systemListSelectionText = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	protected final Color systemWhite = new Color(Display.getDefault(), 255, 255, 255);

}
