package ca.ralvivio.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Amount field: a Text filling a Canvas that accepts only digits and one decimal separator, and
 * pads to two decimals on focus loss.
 */
public class MoneyText extends Canvas {
	final Text myText;
	protected boolean fromMe;
	protected int maxNumberBefore;
	protected int maxNumberAfter;
	
	public MoneyText(Composite parent, int style, int maxNumberBefore, int maxNumberAfter) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		myText = new Text(this, style);
		TextChangeListener list = new TextChangeListener();
		myText.addListener(SWT.Verify, list);
		myText.addListener(SWT.Modify, list);
		myText.addListener(SWT.FocusOut, list);
		myText.addListener(SWT.FocusIn, list);
		
		myText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				int textLimit = ((Text) e.widget).getTextLimit();
				if (textLimit != -1 && ((Text) e.widget).getText().length() > textLimit) {
					((Text) e.widget).setText(((Text) e.widget).getText()
						.substring(0, ((Text) e.widget).getTextLimit()));
				}
				
			}
		});
		// While fromMe is true the handlers skip every event, so text this class sets itself is
		// not filtered or rewritten again.
		fromMe = false;
		
		this.maxNumberBefore = maxNumberBefore;
		this.maxNumberAfter = maxNumberAfter;
	}
	
	public MoneyText(Composite parent, int style) {
		this(parent, style, 8, 2);
	}
	
	public String getText() {
		return myText.getText();
	}
	
	public void setText(String text) {
		fromMe = true;
		try {
			myText.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
			myText.setText("");
		}
		fromMe = false;
	}
	
	public void setEnabled(boolean value) {
		myText.setEnabled(value);
		super.setEnabled(value);
	}
	
	protected class TextChangeListener implements Listener {
		
		public void handleEvent(Event event) {
			if (fromMe == false) {
				if (event.type == SWT.Verify) {
					if (event.character != SWT.BS && event.character != SWT.DEL) {
						if (event.character >= '0' && event.character <= '9') {
							// Digit after the dot: "12.3" with maxNumberAfter 2 gives 4 - 2 = 2
							// and is accepted; "12.34" gives 3 > 2 and is refused. A selection
							// skips the check because typing replaces it.
							int positionDot = myText.getText().indexOf(".");
							if (positionDot != -1
									&& myText.getSelection().x > positionDot) {
								if (myText.getText().length() - positionDot > maxNumberAfter
										&& myText.getSelection().x == myText.getSelection().y) {
									event.doit = false;
								}
							} else {
								if (myText.getSelection().x == myText.getSelection().y) {
									if (positionDot == -1) {
										positionDot = myText.getText().length();
									}
									// With maxNumberBefore 8, a ninth integer digit is refused:
									// "12345678" gives 8 + 1 > 8.
									if (positionDot + 1 > maxNumberBefore) {
										event.doit = false;
									}
								}
							}
						} else {
							if (event.character != '.' && event.character != ',') {
								event.doit = false;
							} else {
								// Commas become dots on Modify, so only "." is looked for. A
								// separator is also refused when more than 2 characters would
								// follow it.
								if (myText.getText().indexOf(".") != -1) {
									event.doit = false;
								} else if (myText.getText().length()
										- myText.getSelection().y > 2) {
									event.doit = false;
								}
							}
						}
					}
				} else if (event.type == SWT.FocusOut) {
					int positionDot = myText.getText().indexOf(".");
					// Padding examples: "" becomes "0.00", ".5" becomes "0.50", "7" becomes
					// "7.00".
					if (positionDot == 0 || myText.getText().length() == 0) {
						fromMe = true;
						myText.setText("0" + myText.getText());
						fromMe = false;
					}
					positionDot = myText.getText().indexOf(".");
					if (positionDot != -1 && myText.getText().length() > positionDot) {
						for (int i = myText.getText().length() - positionDot - 1; i < 2; i++) {
							fromMe = true;
							myText.setText(myText.getText() + "0");
							fromMe = false;
						}
					} else {
						fromMe = true;
						myText.setText(myText.getText() + ".00");
						fromMe = false;
					}
					
					myText.setBackground(null);
					
				} else if (event.type == SWT.Modify) {
					// setText moves the caret, so its position is saved and restored around the
					// comma replacement.
					int tempSelect = myText.getSelection().x;
					fromMe = true;
					myText.setText(myText.getText().replaceAll(",", "."));
					fromMe = false;
					myText.setSelection(tempSelect);
				} else if (event.type == SWT.FocusIn) {
					myText.selectAll();
				}
				
			}
		}
		
	}
	
	public void addKeyListener(KeyListener KeyListener) {
		myText.addKeyListener(KeyListener);
	}
	
	public void addModifyListener(ModifyListener ml) {
		myText.addModifyListener(ml);
	}
	
	public void addVerifyListener(VerifyListener ml) {
		myText.addVerifyListener(ml);
	}
	
	public void setVisible(boolean value) {
		myText.setVisible(value);
	}
	
	public boolean getVisible() {
		return myText.getVisible();
	}
	
	public static MoneyText getInstance(Composite parent, Integer style) {
		return new MoneyText(parent, style.intValue());
	}
}
