package ca.ralvivio.controls;

/**
 * Implementations supply a name and the name of their tree item.
 */
public interface IPrintDialogTools
{
	public String getName();

	public String getNameForTreeItem();
}
