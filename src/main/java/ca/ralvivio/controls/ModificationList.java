/*
 * Records pending changes to objects as one status per object (new, updated, order-only update or
 * deleted) so they can later be fetched by status. newObject, updateObject, updateObjectOrder and
 * deleteObject each read the current status through getStatus, then add, replace, remove or keep
 * the entry, which merges successive changes. Conflicting sequences, such as deleting twice, print
 * a message and change nothing.
 */
package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

public class ModificationList {
	
	public static final int STATUS_NON_EXISTING = 0;
	public static final int STATUS_NEW = 1;
	public static final int STATUS_UPDATED = 2;
	public static final int STATUS_DELETED = 3;
	public static final int STATUS_UPDATED_ORDER = 4;
	
	/**
	 * Each entry is a two-element Object array holding an Integer status at index 0 and the
	 * tracked object at index 1. Every operation checks the existing status before adding, so
	 * there is at most one entry per object.
	 */
	private final ArrayList lstModif;
	
	public ModificationList() {
		lstModif = new ArrayList();
	}
	
	/**
	 * Adding an object whose deletion is pending drops its entry, so it returns to
	 * STATUS_NON_EXISTING rather than becoming new.
	 */
	public void newObject(Object hibObj) {
		switch (getStatus(hibObj)) {
		case STATUS_NON_EXISTING :
			lstModif.add(new Object[] { new Integer(STATUS_NEW), hibObj });
			break;
		case STATUS_NEW :
			System.out.println("Devrait pas être ajouté deux fois !");
			break;
		case STATUS_UPDATED :
			System.out.println("Devrait Pas être modifié lorsqu'on ajoute !");
			break;
		case STATUS_DELETED :
			lstModif.remove(getPosition(hibObj));
			break;
		case STATUS_UPDATED_ORDER :
			System.out.println("Devrait Pas être modifié lorsqu'on ajoute !");
			break;
		}
	}
	
	/**
	 * An order-only change is upgraded to a full update, and new or already updated objects keep
	 * their status.
	 */
	public void updateObject(Object hibObj) {
		switch (getStatus(hibObj)) {
		case STATUS_NON_EXISTING :
			lstModif.add(new Object[] { new Integer(STATUS_UPDATED), hibObj });
			break;
		case STATUS_NEW :
			break;
		case STATUS_UPDATED :
			break;
		case STATUS_DELETED :
			System.out.println("Devrait pas être modifié après être supprimé !");
			break;
		case STATUS_UPDATED_ORDER :
			// The entry is removed and re-appended, so it moves to the end of the list.
			lstModif.remove(getPosition(hibObj));
			lstModif.add(new Object[] { new Integer(STATUS_UPDATED), hibObj });
			break;
			
		}
	}
	
	/**
	 * Only untracked objects get STATUS_UPDATED_ORDER; any status already recorded is left
	 * unchanged.
	 */
	public void updateObjectOrder(Object hibObj) {
		switch (getStatus(hibObj)) {
		case STATUS_NON_EXISTING :
			lstModif.add(new Object[] { new Integer(STATUS_UPDATED_ORDER), hibObj });
			break;
		case STATUS_NEW :
			break;
		case STATUS_UPDATED :
			break;
		case STATUS_DELETED :
			System.out.println("Devrait pas être modifié après être supprimé !");
			break;
		case STATUS_UPDATED_ORDER :
			break;
		}
	}
	
	public void deleteObject(Object hibObj) {
		switch (getStatus(hibObj)) {
		case STATUS_NON_EXISTING :
			lstModif.add(new Object[] { new Integer(STATUS_DELETED), hibObj });
			break;
		// Deleting an object that was only added removes its entry entirely. For example,
		// newObject(a) then deleteObject(a) leaves getStatus(a) at 0.
		case STATUS_NEW :
			int pos = getPosition(hibObj);
			if (pos != -1) {
				lstModif.remove(pos);
			}
			break;
		case STATUS_UPDATED :
			lstModif.remove(getPosition(hibObj));
			lstModif.add(new Object[] { new Integer(STATUS_DELETED), hibObj });
			break;
		case STATUS_DELETED :
			System.out.println("Devrait pas être effacé deux fois !");
			break;
		case STATUS_UPDATED_ORDER :
			lstModif.remove(getPosition(hibObj));
			lstModif.add(new Object[] { new Integer(STATUS_DELETED), hibObj });
			break;
		}
		
	}
	
	/**
	 * Objects are compared by reference (==), not equals, so equal but distinct objects are
	 * tracked separately. Returns STATUS_NON_EXISTING when the object is absent.
	 */
	public int getStatus(Object object) {
		int status = STATUS_NON_EXISTING;
		for (int i = 0; i < lstModif.size(); i++) {
			if (((Object[]) lstModif.get(i))[1] == object) {
				status = ((Integer) ((Object[]) lstModif.get(i))[0]).intValue();
				break;
			}
		}
		return status;
	}
	
	/**
	 * Uses the same reference scan as getStatus and returns the entry's index, or -1 when the
	 * object is absent.
	 */
	public int getPosition(Object object) {
		int position = -1;
		Object tab = null;
		for (int i = 0; i < lstModif.size(); i++) {
			tab = ((Object[]) lstModif.get(i))[1];
			if (tab == object) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Builds a fresh list in entry order. STATUS_UPDATED_ORDER objects can be fetched only through
	 * this method.
	 */
	public List getObjectWithStatus(int status) {
		List lstObject = new ArrayList();
		for (int i = 0; i < lstModif.size(); i++) {
			if (((Integer) ((Object[]) lstModif.get(i))[0]).intValue() == status
					) {
				lstObject.add(((Object[]) lstModif.get(i))[1]);
			}
		}
		return lstObject;
	}
	
	public List getNew() {
		return getObjectWithStatus(STATUS_NEW);
	}
	
	public List getUpdated() {
		return getObjectWithStatus(STATUS_UPDATED);
	}
	
	public List getDeleted() {
		return getObjectWithStatus(STATUS_DELETED);
	}
	
	public void clear() {
		lstModif.clear();
	}
}
