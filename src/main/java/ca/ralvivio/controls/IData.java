/*
 * Lets a control store and read back arbitrary values under string keys.
 */
package ca.ralvivio.controls;

/**
 * Contrôle qui garde des données par clé.
 */
public interface IData {
	public Object getData(String key);

	public void setData(String key, Object value);
}
