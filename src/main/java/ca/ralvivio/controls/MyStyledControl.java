package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Builds read-only styled text widgets that show square-bracketed words in red bold.
 */
public class MyStyledControl {
		/**
		 * These colors are created once on the default display and shared by every widget this
		 * class builds.
		 */
		public static Color black=new Color(Display.getDefault(), 0, 0, 0);
		public static Color white=new Color(Display.getDefault(), 255, 255, 255);
		public static Color red=new Color(Display.getDefault(), 255, 0, 0);
		public static Color green=new Color(Display.getDefault(), 0, 255, 0);
		public static Color blue=new Color(Display.getDefault(), 0, 0, 255);

		private static MyStyledControl myControl;
		
		public MyStyledControl()
		{
		}
		
		/**
		 * Creates the shared instance on first call.
		 */
		public static MyStyledControl getInstance()
		{
			if(myControl==null)
			{
				myControl=new MyStyledControl();
				return myControl;
			}
			else
				return myControl;
		}
		
		public StyledText getMyStyledText(Composite parent,String text)
		{
			StyledText st=getMyStyledText(parent);
			st.setText(text);
			st.setStyleRanges(getStyleRanges(text));
			return st;
		}
		
		public StyledText getMyStyledText(Composite parent)
		{
			// The inner class needs an enclosing instance: this one.
			StyledText st=this.new MyStyledText(parent);
			st.setForeground(black);
			st.addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent fe) {
				}

				public void focusLost(FocusEvent fe) {
				}					
			});
			return st;
		}
		
		/**
		 * Returns red bold ranges for the text enclosed in square brackets.
		 */
		public static StyleRange[] getStyleRanges(String s)
		{
			// Matches one bracketed run of letters, digits, accented letters, spaces, '>' and the
			// characters from the quote through the plus. An empty pair of brackets does not
			// match.
			Pattern p = Pattern.compile("\\x5B['-+> éèàçêâîùa-zA-Z0-9]+\\x5D");
			Matcher m=p.matcher(s);
			
			List<StyleRange> l=new ArrayList<StyleRange>();
			StyleRange sr;
			while(m.find())
			{
				// Leaves both brackets unstyled. For "a [bc]" the match spans 2..6, which gives
				// start 3 and length 2.
				sr=new StyleRange(m.start()+1,m.end()-m.start()-2,red,null,SWT.BOLD);
				l.add(sr);
			}
			
			StyleRange[] sr1=new StyleRange[l.size()];
			int i=0;
			java.util.Iterator<StyleRange> iter=l.iterator();
			while(iter.hasNext())
			{
				sr1[i]=iter.next();
				i++;
			}
			return sr1;
		}
		
		/**
		 * Returns blue bold ranges for every match of the given patterns.
		 */
		public static StyleRange[] getStyleRangesList(String s,List<String> list)
		{
			final StyleRange[] srs=new StyleRange[0];
			String pattern="";
			List<String> newList=new ArrayList<String>();
			if(list!=null)
			{
				for(String entry:list)
				{
					if(entry==null || entry.length()==0 || newList.contains(entry))
						continue;
					newList.add(entry);
					// Entries are matched as plain text, and empty ones and duplicates are
					// dropped. For example, ["ab","c.","ab",""] matches "ab" or "c." as written.
					pattern+=((pattern.length()==0)?"":"|")+"("+Pattern.quote(entry)+")";
				}
				if(pattern.length()==0)
					return srs;
				try{					
					Pattern p=Pattern.compile(pattern);
					Matcher m=p.matcher(s);
	
					List<StyleRange> l=new ArrayList<StyleRange>();
					StyleRange sr;
					while(m.find())
					{
						// Unlike getStyleRanges, this styles the whole match.
						sr=new StyleRange(m.start(),m.end()-m.start(),blue,null,SWT.BOLD);
						l.add(sr);			
					}
					StyleRange[] sr1=new StyleRange[l.size()];
					int i=0;
					for(StyleRange styleRange:l)
					{
						sr1[i]=styleRange;
						i++;
					}
					return sr1;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Reached when list is null or the combined pattern fails to compile, so the caller
			// gets no range.
			return srs;
		}
	
		public class MyStyledText extends StyledText
		{
			public MyStyledText(Composite parent,int style)
			{
				super(parent,style);
			}
			
			public MyStyledText(Composite parent)
			{
				super(parent,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.FLAT);
			}
			
			/**
			 * Every text change reapplies the bracket styling, so callers need not set the ranges
			 * themselves.
			 */
			public void setText(String s)
			{
				super.setText(s);
				setStyleRanges(MyStyledControl.getStyleRanges(s));
			}
		}
}
