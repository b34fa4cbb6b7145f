/*
 * Reads interface texts from one resource bundle, resolving the bundle on every call.
 */
package ca.ralvivio.controls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textes de l'interface, lus dans ca/ralvivio/controls/messages.properties.
 * Appelé dans des initialisations statiques : ne lance jamais d'exception.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ca.ralvivio.controls.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * @return le texte de la clé, ou "!key!" si la clé ou le fichier manque
	 */
	public static String getString(String key) {
		try {
			// A missing bundle or key is caught and turned into the key between exclamation marks.
			// For example, key titre gives !titre!, so callers never receive null.
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
