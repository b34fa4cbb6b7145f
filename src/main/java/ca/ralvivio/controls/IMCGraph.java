package ca.ralvivio.controls;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Draws a BMI label and marker over a 500x500 chart image, placing the marker by interpolating
 * weight and height in two pixel tables.
 */
public class IMCGraph extends Composite
{
	private static final String		DONNEES_DE_LIMC_NON_ENTREES	= Messages.getString("IMCGraph.DONNEES_DE_LIMC_NON_ENTREES");

	protected FormToolkit			toolkit;

    protected Composite         	parent;

	private Canvas					canvas;

	private Image					image;

	private GC						gcImage;

	final Color						red							= new Color(getDisplay(), 255, 0, 0);

	// [0] => valeur en kg et [1] => valeur en coordonnée Y
	private static float[][]        tableKgValue = { 
		{ 45f,477}, {48f,465},{50f,453}, { 52f,441}, 
		{ 55f,429}, { 57f,417}, {59f,405}, { 61f,393}, 
		{ 64f,381}, {66f,369},{68f,357}, { 70f,345}, 
		{ 73f,333}, { 75f,321}, {77f,309}, { 80f,297}, 
		{ 82f,285}, {84f,273},{86f,261}, { 89f,249}, 
		{ 91f,237}, {93f,225},{95f,213}, { 98f,201}, 
		{ 100f,189}, {102f,177},{105f,165}, { 107f,153}, 
		{ 109f,141}, {111f,129},{114f,117}, { 116f,105}, 
		{ 118f,93}, {120f,81},{123f,69}, { 125f,57}, 
		{ 127f,45}, {130f,33},{132f,21}, { 134f,9} };

	            

	// [0] => valeur en cm et [1] => valeur en coordonnée X
	private static int[][]		tableCmValue = { 
		{147,21}, {150,44},{152,67}, { 155,90}, 
		{ 157,113}, {160,136},{163,159}, { 165,182}, 
		{ 168,205}, {170,228},{173,251}, { 175,274}, 
		{ 178,297}, {180,320},{183,343}, { 185,366}, 
		{ 188,389}, {191,412},  {193,435}, { 196,458}}; 


	protected Image 			scaled050;

	private String imc="";

	private int posTabcm;

	private int posTabkg;

	private float y;

	private float x;

	private boolean boolIsOutOfGraph=false;

	public IMCGraph(Composite parent, FormToolkit toolkit)
	{
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		createPartControl(this);

		// Releases the scaled image and the red color that this widget created.
		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{

				scaled050.dispose();
				red.dispose();
			}
		});
	}

	public void setImc(float kg, float cm, double imc)
	{

		x=0;
		y=0;

		// Si Entrées valides
		if ((45f<=kg && kg<=134f) && (147<=cm && cm<=196))
		{
			// Label is rounded to one decimal, half up: 22.25 becomes "22.3".
			this.imc=new BigDecimal(imc).setScale(1,BigDecimal.ROUND_HALF_UP).toString();
	
			// Keeps the last row whose height does not exceed cm; the range check above ensures
			// row 0 always matches.
			for (int i = 0; i <= 19; i++)
			{ if (tableCmValue[i][0] <= cm )
				{   posTabcm=i; //Prendre le dernier dont la valeur est plus basse.
				}
			}

			for (int z = 0; z <= 39; z++)
			{ if (tableKgValue[z][0] <= kg )
			  {posTabkg=z; //Prendre le dernier dont la valeur est plus basse.
			  }
			}

	
			//Vérification pour Y Doit en avoir un de + haut que lui sur la table. (SINON on est hors Graph)
			if (!(tableKgValue[posTabkg][1]== kg) && posTabkg!=39)
			{
			// Moves 12 pixels per table row, upward as weight grows: kg 46.5 lies between 45 (477)
			// and 48, giving -12*1.5/3+477 = 471.
			y = (((-12f*(kg-tableKgValue[posTabkg][0]))/(tableKgValue[posTabkg+1][0]-tableKgValue[posTabkg][0]))+tableKgValue[posTabkg][1]);
			}
			else
			{
			y=tableKgValue[posTabkg][1];
			}
			//Vérification pour X Doit en avoir un de + haut que lui sur la table. (SINON on et hors Graph)
	
			if (!(tableCmValue[posTabcm][1] == cm) && posTabcm!=19)
			{
			// Moves 23 pixels per table row: cm 148.5 lies between 147 (21) and 150, giving
			// 23*1.5/3+21 = 32.5.
			x = ((23*(cm-tableCmValue[posTabcm][0]))/(tableCmValue[posTabcm+1][0]-tableCmValue[posTabcm][0]))+tableCmValue[posTabcm][1];
			}
			else x = tableCmValue[posTabcm][1];
			// L'Imc est dans le graphique
			boolIsOutOfGraph=false;
		}
		else
		{
			// Entrées invalides
			x=90f;
			// On affiche le msg d'erreur au milieu du tableau paramètre (Width/2)
			y=this.scaled050.getBounds().width/2;
			// Hors Graphique
			boolIsOutOfGraph=true;
		}

	
		canvas.redraw();
	}

	public void createPartControl(Composite parent)
	{
		this.parent = parent;
		parent.setLayout(new FillLayout());
		toolkit.adapt(parent);
		// The tables hold pixel positions in this 500x500 scaled image, so the scale size and the
		// tables must change together.
		// The chart is read as image data, so only the scaled image holds a native handle.
		try (InputStream chart = this.getClass().getResourceAsStream("img/imc2.jpg")) {
			scaled050 = new Image(getDisplay(), new ImageData(chart).scaledTo(500,500));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The paint listener draws the image itself, so the background is not cleared first.
		canvas = new Canvas(parent, SWT.NO_BACKGROUND);



		canvas.addPaintListener(new PaintListener()
		{

			@Override
			public void paintControl(PaintEvent e)
			{
			IMCGraph.this.onPaint(e);
			}
		});

		}

	
	protected void onPaint(PaintEvent e)
	{
		
		image = new Image(Display.getDefault(), scaled050, SWT.IMAGE_COPY);
		gcImage = new GC(image);

		e.gc.drawImage(image, 0, 0);

		e.gc.setForeground(red);
		if (boolIsOutOfGraph)
		{
			// Text is drawn 15 pixels above the computed point.
			e.gc.drawText(DONNEES_DE_LIMC_NON_ENTREES, (int) x, (int)y-15, false);
		}
		else
		{
			e.gc.setLineWidth(4);
			e.gc.drawText(imc, (int) x, (int)y-15, true);
			// The computed point is the rectangle's top-left corner.
			e.gc.drawRectangle((int) x, (int) y, 20, 10);		
		}


		gcImage.dispose();
		image.dispose();

	}



};
