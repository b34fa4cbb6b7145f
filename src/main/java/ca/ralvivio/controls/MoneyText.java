package ca.ralvivio.controls;

import org.apache.commons.lang.StringUtils;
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

public class MoneyText extends Canvas {
	final Text myText;

	/**
	 * Set while this class changes the text itself, so the listener ignores those changes. Every
	 * place that sets it must clear it again.
	 */
	protected boolean fromMe;

	protected int maxNumberBefore;

	protected int maxNumberAfter;

	public static MoneyText getInstance(Composite parent, Integer style)
	{
		return new MoneyText(parent, style);
	}
	
	public MoneyText(Composite parent, int style, int maxNumberBefore, int maxNumberAfter) {
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());
		myText = new Text(this, style);
		TextChangeListener list = new TextChangeListener();
		myText.addListener(SWT.Verify, list);
		myText.addListener(SWT.Modify, list);
		myText.addListener(SWT.FocusOut, list);
		myText.addListener(SWT.FocusIn, list);
		myText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				int textLimit = ((org.eclipse.swt.widgets.Text) (e.widget)).getTextLimit();
				// Text longer than the limit is cut back to the limit.
				if ((textLimit != -1) && (((Text) e.widget).getText().length() > textLimit)) {
					((Text) e.widget).setText(((org.eclipse.swt.widgets.Text) e.widget).getText().substring(0, textLimit));
				}
			}
		});
		fromMe = false;
		this.maxNumberBefore = maxNumberBefore;
		this.maxNumberAfter = maxNumberAfter;
	}

	public MoneyText(Composite parent, int style) {
		// By default, up to 8 digits before the point and 2 after.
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
		// Both the inner Text and this canvas change state.
		super.setEnabled(value);
	}

	protected class TextChangeListener implements Listener {

		public TextChangeListener() {
		}

		public void handleEvent(Event event) {
			if (!fromMe) {
				if (event.type == SWT.Verify) {
					if ((event.character == SWT.BS) || (event.character == SWT.DEL)) {
						// deletions are always allowed
					} else if ((event.character >= '0') && (event.character <= '9')) {
						int positionDot = myText.getText().indexOf(".");
						// After the point, a digit is refused once maxNumberAfter decimals exist,
						// unless a selection will be replaced. With two decimals, "12.3" gives 4 -
						// 2 = 2 and accepts a digit, while "12.34" gives 3 > 2 and refuses it.
						if ((positionDot != -1) && (myText.getSelection().x > positionDot)) {
							// we are already after the dot
							if ((myText.getText().length() - positionDot > maxNumberAfter) && (myText.getSelection().x == myText.getSelection().y)) {
								event.doit = false;
							}
						} else {
							if (myText.getSelection().x == myText.getSelection().y) {
								// That is, there is nothing are selected in
								// the control, we check how long the integer
								// part is
								if (positionDot == -1) {
									positionDot = myText.getText().length();
								}
								// positionDot is the count of integer digits. With the default of
								// 8, "12345678" gives 8 + 1 > 8, so a ninth digit is refused.
								if (positionDot + 1 > maxNumberBefore) {
									// we already have maxNumberBefore digits
									event.doit = false;
								}
							}
						}
					} else if ((event.character == ',') || (event.character == '.')) {
						if (myText.getText().indexOf(".") != -1) {
							// we already have a period.
							event.doit = false;
						} else {
							// A point is accepted only if at most maxNumberAfter characters follow
							// the selection. For "1234" with the caret after "12" and two decimals,
							// 4 - 2 = 2, giving "12.34".
							if (myText.getText().length() - myText.getSelection().y > maxNumberAfter) {
								// we cannot add a decimal point at this location.
								event.doit = false;
							}
						}
					} else {
						event.doit = false;
					}
				} else if (event.type == SWT.FocusOut) {
					int positionDot = myText.getText().indexOf(".");
					// On focus loss, an empty value or one starting with a point gets a leading
					// "0". It is then padded to maxNumberAfter decimals, two by default: ""
					// becomes "0.00", ".5" becomes "0.50" and "12" becomes "12.00".
					if ((positionDot == 0) || (myText.getText().length() == 0)) {
						fromMe = true;
						myText.setText("0" + myText.getText());
						fromMe = false;
					}
					positionDot = myText.getText().indexOf(".");
					if ((positionDot != -1) && (myText.getText().length() > positionDot)) {
						for (int i = myText.getText().length() - positionDot - 1; i < maxNumberAfter; i++) {
							fromMe = true;
							myText.setText(myText.getText() + "0");
							fromMe = false;
						}
					} else if (maxNumberAfter > 0) {
						fromMe = true;
						myText.setText(myText.getText() + "." + StringUtils.repeat("0", maxNumberAfter));
						fromMe = false;
					}
					myText.setBackground(null);
				} else if (event.type == SWT.Modify) {
					// turn decimal commas into periods, keeping the caret position
					int tempSelect = myText.getSelection().x;
					fromMe = true;
					myText.setText(myText.getText().replaceAll(",", "."));
					fromMe = false;
					myText.setSelection(tempSelect);

				} else if (event.type == SWT.FocusIn) {
					// Selecting everything lets typing replace the value. The digit limits apply
					// only when nothing is selected.
					myText.selectAll();
				}
			}
		}
	}

	public void addKeyListener(KeyListener kl) {
		myText.addKeyListener(kl);
	}

	public void addModifyListener(ModifyListener ml) {
		myText.addModifyListener(ml);
	}

	public void addVerifyListener(VerifyListener ml) {
		myText.addVerifyListener(ml);
	}

	public void setVisible(boolean visible) {
		myText.setVisible(visible);
	}

	public boolean getVisible() {
		return myText.getVisible();
	}

}
