package ca.ralvivio.controls;

/**
 * Implementations only need to supply a name.
 */
public interface IPrintDialogTools
{
	public String getName();
}
