/*
 * Restricts the FormText field to decimal input. A verify listener refuses anything but digits,
 * editing keys and a single point, a modify listener turns commas into points, and an empty field
 * reads as "0". Listeners are added to the inner Text in this order: limit truncation,
 * verification, then comma replacement.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormTextDecimal extends FormText
{
	public FormTextDecimal(final Composite parent, final FormToolkit toolkit)
	{
		this(parent, toolkit, SWT.NONE);
		
	}
	
	public FormTextDecimal(final Composite parent, final FormToolkit toolkit, final int style)
	{
		super(parent, toolkit, style);
		
		super.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				int textLimit = ((Text)e.widget).getTextLimit();
				if (textLimit != -1)
					if (((Text)e.widget).getText().length() > textLimit)
						((Text)e.widget).setText(((Text)e.widget).getText().substring(0, textLimit));
		}});


		super.addVerifyListener(new VerifyListener()
		{
			public void verifyText(final VerifyEvent e)
			{
				String strTemp = "";
				// Multi-character input such as a paste: commas become points. The input is
				// refused if it holds more than one point, a point while the text it leaves in
				// place has one, or any character other than digits, a point or the listed control
				// characters. E.g. "1,5" becomes "1.5"; "1.2.3" is refused.
				if (e.text.length() > 1){
					e.text = e.text.replace(',', '.');
					strTemp = e.text;
					String kept = ((Text)e.widget).getText().substring(0, e.start) + ((Text)e.widget).getText().substring(e.end);
					if (strTemp.indexOf(".") != strTemp.lastIndexOf(".") || (strTemp.indexOf(".") > -1 && kept.indexOf(".") > -1))
						e.doit = false;
					else{
						for (int i=0;i < strTemp.length();i++)
							if (! (strTemp.charAt(i) >= '0' && strTemp.charAt(i) <= '9') && ! (strTemp.charAt(i) == SWT.DEL || strTemp.charAt(i) == SWT.BS || strTemp.charAt(i) == SWT.CR || strTemp.charAt(i) == 0x00) && strTemp.charAt(i) != '.'){e.doit = false;}
					}
				}else if (e.character == '.' || e.character == ','){
					// A single point or comma is refused when the field already holds a point or
					// is empty, so a number cannot start with one. A typed comma gets through here
					// as a comma, and the modify listener below turns it into a point.
					if (((Text)e.widget).getText().indexOf(".") > -1 || ((Text)e.widget).getText().length() == 0)
						e.doit = false;
				}
				else if (! (e.character >= '0' && e.character <= '9') && ! (e.character == SWT.DEL || e.character == SWT.BS || e.character == SWT.CR || e.character == 0x00))
					e.doit = false;
			}});

		super.addModifyListener(new ModifyListener(){
			// Set while this listener rewrites the text, because setText fires modify again and
			// the nested call must do nothing.
			boolean fromMe = false;
			int position = 0;
			public void modifyText(ModifyEvent e){
				if(!fromMe){
					fromMe = true;
					if(((Text)e.getSource()).getText().indexOf(",") >-1){
						// E.g. "12," has its comma at index 2; the text becomes "12." and the
						// caret goes to 3, just after the point.
						position = ((Text)e.getSource()).getText().indexOf(",");
						((Text)e.getSource()).setText(((Text)e.getSource()).getText().replace(',', '.'));
						((Text)e.getSource()).setSelection(++position);
					}
					fromMe=false;
				}
			}
		});
	}
	
	public String getText()
	{
		String text = super.getText();
		// An empty field reads as "0", so callers that parse the result always get a number.
		if (text.equals(""))
			text = "0";
		return text;
	}

	public Object getData()
	{
		return super.getData();
	}

	public void setData(Object obj)
	{
		super.setData(obj);
	}

	public Object getData(String key)
	{
		return super.getData(key);
	}

	public void setData(String key, Object obj)
	{
		super.setData(key, obj);
	}
}
