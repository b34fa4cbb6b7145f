/*
 * Tracks domain items alongside a persistence status and, on request, calls each item's own save,
 * update, updateOrder or delete according to that status. Items enter lstModif through add or
 * addWithoutStatusModif and are found by identity, not equals. The static modifyStatus computes
 * the next status from an old and a requested one, but never touches an item; items keep their own
 * status through getModifiedStatus. doOperations and deleteAll then walk the tracked items: in
 * sorted mode they follow a linked chain of ListTable.ISortedTableItem from the item flagged
 * first. A static table keyed by Integer lets other code park and fetch a StatusList.
 */
package ca.ralvivio.controls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class add capabilities to a list to do persistence actions on each
 * item. The list includes methods that make the transition of an item from a
 * state to another (example: from new to update) so the getNew() method will
 * return the objects that have the new status when the method is called.
 */
public class StatusList<E> implements Serializable
{
	private static final long serialVersionUID = 1;

	// Status
	/**
	 * this item was fetched from persistence and is not modified
	 */	
	public static final int STATUS_NEUTRAL = 0;
	/**
	 * new item to save
	 */	
	public static final int STATUS_NEW = 1;
	/**
	 * fetched item from persistence was modified
	 */	
	public static final int STATUS_UPDATED = 2;
	/**
	 * fetched item from persistence was deleted
	 */	
	public static final int STATUS_DELETED = 3;
	/**
	 * item either not fetched from persistence or removed and not saved in
	 * persistence
	 */	
	public static final int STATUS_NON_EXISTING = 4;
	/**
	 * Status when you want to save order
	 */
	public static final int STATUS_UPDATED_ORDER = 5;

	/**
	 * Pure transition table: returns the status an item should take when newStatus is requested
	 * while it holds oldStatus. For example NEUTRAL then UPDATED gives UPDATED, NEW then UPDATED
	 * stays NEW, NEW then DELETED gives NON_EXISTING, and DELETED then UPDATED gives UPDATED.
	 */
	public static int modifyStatus(int oldStatus, int newStatus)
	{
		// Starting from oldStatus means any pair with no explicit case, or an unknown newStatus,
		// returns the old status unchanged, e.g. NEUTRAL then NEUTRAL gives NEUTRAL.
		int result = oldStatus;
		switch (newStatus)
		{
			case StatusList.STATUS_NEUTRAL:
				switch (oldStatus)
				{
					case StatusList.STATUS_NEW:
						result = StatusList.STATUS_NEUTRAL;
						break;
					case StatusList.STATUS_UPDATED:
						result = StatusList.STATUS_NEUTRAL;
						break;
					case StatusList.STATUS_DELETED:
						result = StatusList.STATUS_NEUTRAL;
						break;
					case STATUS_UPDATED_ORDER:
						result = STATUS_NEUTRAL;
					default:
						break;
				}
				break;
			case StatusList.STATUS_NEW:
				switch (oldStatus)
				{
					case StatusList.STATUS_NEUTRAL:
						result = StatusList.STATUS_NEW;
						break;
					case StatusList.STATUS_UPDATED:
						// Pairs judged invalid print a line to standard output and keep the old
						// status, so UPDATED then NEW stays UPDATED.
						System.out.println("Devrait pas être ajouté deux fois!"
								+ " Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
						break;
					case StatusList.STATUS_DELETED:
						System.out
								.println("Objet effacé devrait pas être rajouté!"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case StatusList.STATUS_NON_EXISTING:
						result = StatusList.STATUS_NEW;
						break;
					case STATUS_UPDATED_ORDER:
						System.out.println("Devrait pas être ajouté deux fois!"
								+ " Ancien status: " + oldStatus + " Nouveau status: " + newStatus);
						break;
					default:
						break;
				}
				break;
			case StatusList.STATUS_UPDATED:
				switch (oldStatus)
				{
					case StatusList.STATUS_NEUTRAL:
						result = StatusList.STATUS_UPDATED;
						break;
					case StatusList.STATUS_NEW:
						result = StatusList.STATUS_NEW;
						break;
					case StatusList.STATUS_UPDATED:
						break;
					case StatusList.STATUS_DELETED:
						result = StatusList.STATUS_UPDATED;
						break;
					case StatusList.STATUS_NON_EXISTING:
						System.out
								.println("STATUS_NON_EXISTING mod en - STATUS_UPDATED... Devrait déjà exister"
										+ " modifié malgrés tous ! Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						// An untracked item that gets modified becomes NEW, so doOperations will
						// call save on it rather than update.
						result = StatusList.STATUS_NEW;
						break;
					case STATUS_UPDATED_ORDER:
						result = STATUS_UPDATED;
					default:
						break;
				}
				break;
			case StatusList.STATUS_DELETED:
				switch (oldStatus)
				{
					case StatusList.STATUS_NEUTRAL:
						result = StatusList.STATUS_DELETED;
						break;
					case StatusList.STATUS_NEW:
						// A NEW item that is deleted was never written, so it becomes NON_EXISTING
						// and doOperations calls nothing for it.
						result = StatusList.STATUS_NON_EXISTING;
						break;
					case StatusList.STATUS_UPDATED:
						result = StatusList.STATUS_DELETED;
						break;
					case StatusList.STATUS_DELETED:
						System.out
								.println("Devrait pas être effacé deux fois !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case StatusList.STATUS_NON_EXISTING:
						System.out
								.println("Devrait déjà exister supprimé"
										+ " malgrés tous ! Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						result = StatusList.STATUS_NON_EXISTING;
						break;
					case STATUS_UPDATED_ORDER:
						result = STATUS_DELETED;
					default:
						break;
				}
				break;
			case StatusList.STATUS_NON_EXISTING:
				// Requesting NON_EXISTING always yields NON_EXISTING; the inner switch only prints
				// a line for each old status.
				result = StatusList.STATUS_NON_EXISTING;
				switch (oldStatus)
				{
					case StatusList.STATUS_NEUTRAL:
						System.out
								.println("Devrait jamais arrivé !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case StatusList.STATUS_NEW:
						System.out
								.println("Devrait jamais arrivé !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case StatusList.STATUS_UPDATED:
						System.out
								.println("Devrait jamais arrivé !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case StatusList.STATUS_DELETED:
						System.out
								.println("Devrait jamais arrivé !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case StatusList.STATUS_NON_EXISTING:
						System.out
								.println("Devrait jamais arrivé !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
						break;
					case STATUS_UPDATED_ORDER:
						System.out
								.println("Devrait jamais arrivé !"
										+ " Ancien status: "
										+ oldStatus
										+ " Nouveau status: "
										+ newStatus);
					default:
						break;
				}
				break;
			case STATUS_UPDATED_ORDER:
				switch (oldStatus)
				{
					case StatusList.STATUS_NEUTRAL:
						result = STATUS_UPDATED_ORDER;
						break;
					case StatusList.STATUS_NEW:
						// An order change on a NEW item keeps NEW, so doOperations calls save
						// instead of updateOrder.
						result = StatusList.STATUS_NEW;
						break;
					// UPDATED absorbs an order change, so doOperations calls update for it and
					// never updateOrder.
					case StatusList.STATUS_UPDATED:						
						break;
					case StatusList.STATUS_DELETED:
						System.out
							.println("Devrait pas être modifié après être supprimé !"
									+ " Ancien status: "
									+ oldStatus
									+ " Nouveau status: "
									+ newStatus);
						break;
					case StatusList.STATUS_NON_EXISTING:
						System.out
						.println("Devrait déjà exister modifié malgré tous !"
								+ " Ancien status: "
								+ oldStatus
								+ " Nouveau status: "
								+ newStatus);
					result = StatusList.STATUS_NEW;
					break;
					default:
						break;
				}
			default:
				break;
		}
		return result;
	}
	/**
	 * Insertion order is kept; lookups compare references, so two equal but distinct objects are
	 * tracked as separate entries.
	 */
	protected final ArrayList<IStatusListItem> lstModif; // items tracked with their status
	
	/**
	 * Fixed at construction; selects the chain-based paths in doOperations and deleteAll, which
	 * cast every item to ListTable.ISortedTableItem.
	 */
	private boolean isSorted;

	public StatusList()
	{
		this(false);
	}
	
	public StatusList(boolean isSorted)
	{
		this.lstModif = new ArrayList<IStatusListItem>();
		this.isSorted = isSorted;
	}
	
	/**
	 * Adds each element in order through add; a null list throws NullPointerException.
	 */
	public void add(List<IStatusListItem> hibObj)
	{
		for (int i = 0; i < hibObj.size(); i++)
		{
			add(hibObj.get(i));
		}
	}
	
	public void add(IStatusListItem hibObj)
	{
		// Only items reported NON_EXISTING reach the append below, which includes every untracked
		// item; add never changes an item's status.
		int status = getStatus(hibObj);
		switch (status)
		{
			case STATUS_NEUTRAL:
				break;
			case STATUS_NEW:
			case STATUS_UPDATED:
			case STATUS_DELETED:
			case STATUS_UPDATED_ORDER:
				break;
			case STATUS_NON_EXISTING:
				// A tracked item can itself be non-existing, as a new item once deleted.
				if (getPosition(hibObj) == -1)
					lstModif.add(hibObj);
				break;
		}
	}
	
	/**
	 * No identity check, so the same object can be appended twice; getStatus and getPosition then
	 * find the first copy.
	 */
	public void addWithoutStatusModif(IStatusListItem hibObj)
	{
		lstModif.add(hibObj);
	}
	
	public int getStatus(IStatusListItem object)
	{
		// Returned for any object not held by reference in lstModif, including null.
		int status = STATUS_NON_EXISTING;
		for (int i = 0; i < lstModif.size(); i++)
			if (lstModif.get(i) == object)
			{
				status = lstModif.get(i).getModifiedStatus();
				break;
			}
		return status;
	}	
	
	public int getPosition(IStatusListItem object)
	{
		// Stays -1 when the object is not tracked.
		int position=-1;
		IStatusListItem tab=null;
		for (int i = 0; i < lstModif.size(); i++)
		{
			tab=lstModif.get(i);
			if (tab == object)
			{
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Builds a new list on each call, filtered in insertion order by the status each item reports
	 * at that moment.
	 */
	public List<IStatusListItem> getObjectWithStatus(int status)
	{
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		for (int i = 0; i < lstModif.size(); i++)
		{
			if (lstModif.get(i).getModifiedStatus() == status)
			{
				lstObject.add(lstModif.get(i));
			}
		}
		return lstObject;
	}
	
	public List<IStatusListItem> getNew()
	{
		return getObjectWithStatus(STATUS_NEW);
	}
	
	public List<IStatusListItem> getUpdated()
	{
		return getObjectWithStatus(STATUS_UPDATED);
	}
	
	public List<IStatusListItem> getUpdatedOrder()
	{
		return getObjectWithStatus(STATUS_UPDATED_ORDER);
	}
	
	public List<IStatusListItem> getDeleted()
	{
		return getObjectWithStatus(STATUS_DELETED);
	}
	
	public List<IStatusListItem> getNeutral()
	{
		return getObjectWithStatus(STATUS_NEUTRAL);
	}
	
	public List<IStatusListItem> getNewOrUpdate()
	{
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		for (int i = 0; i < lstModif.size(); i++)
		{
			// UPDATED_ORDER items are not included, only NEW and UPDATED.
			if (lstModif.get(i).getModifiedStatus() == STATUS_NEW || lstModif.get(i).getModifiedStatus() == STATUS_UPDATED)
			{
				lstObject.add(lstModif.get(i));
			}
		}
		return lstObject;
	}
	
	public List<IStatusListItem> getAllModified()
	{
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		for (int i = 0; i < lstModif.size(); i++)
		{
			// Covers NEW, UPDATED and DELETED; UPDATED_ORDER and NEUTRAL items are left out.
			if (lstModif.get(i).getModifiedStatus() == STATUS_NEW || lstModif.get(i).getModifiedStatus() == STATUS_UPDATED
					|| lstModif.get(i).getModifiedStatus() == STATUS_DELETED)
			{
				lstObject.add(lstModif.get(i));
			}
		}
		return lstObject;
	}
	
	public List<IStatusListItem> getAll()
	{
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		for (IStatusListItem statusListItem : lstModif)
		{
			// Deleted items stay in this result; only NON_EXISTING ones are dropped.
			if (statusListItem.getModifiedStatus() != STATUS_NON_EXISTING)
			{
				lstObject.add(statusListItem);
			}
		}
		return lstObject;
	}
	
	public List<IStatusListItem> getNotDeleted()
	{
		List<IStatusListItem> lstObject = new ArrayList<IStatusListItem>();
		for (IStatusListItem statusListItem : lstModif)
		{
			if (statusListItem.getModifiedStatus() != STATUS_DELETED && statusListItem.getModifiedStatus() != STATUS_NON_EXISTING)
			{
				lstObject.add(statusListItem);
			}
		}
		return lstObject;
	}
	
	/**
	 * Clear all the list
	 */	
	public void clear()
	{
		// Only stops tracking; no item's delete is called.
		lstModif.clear();
	}
	
	/**
	 * Do the save, delete and update operations for the list.
	 */
	public boolean doOperations()
	{
		List<IStatusListItem> lst;
		// True only if save, update or updateOrder was called, or a first chain item was found; a
		// list holding just one DELETED item returns false.
		boolean hasRecords = false;
		// Neither path changes any item's status or removes it from lstModif afterwards.
		if (!isSorted)
			for (IStatusListItem hibObj : lstModif)
			{
				switch (hibObj.getModifiedStatus())
				{
					case STATUS_NEUTRAL:
						break;
					case STATUS_NEW:
						hibObj.save();
						hasRecords = true;
						break;
					case STATUS_UPDATED:
						hibObj.update();
						hasRecords = true;
						break;
					case STATUS_DELETED:
						hibObj.delete();
						break;
					case STATUS_NON_EXISTING:
						break;
					case STATUS_UPDATED_ORDER:
						hibObj.updateOrder();
						hasRecords = true;
						break;
				}
			}
		else
		{
			// Saving follows the chain from the first item, so NEW, UPDATED and UPDATED_ORDER
			// items that are not linked into that chain are not written.
			lst = this.getNotDeleted();
			// Il faut sauvé la chaine liées à partir du dernier objet
			// Trouver d'abord le premier item.
			ListTable.ISortedTableItem item;
			for (int i = 0; i < lst.size(); i++)
			{
				item = (ListTable.ISortedTableItem) lst.get(i);
				// Only the first item flagged 1 is used; if none is flagged, nothing is saved,
				// hasRecords stays false, and deletions below still run.
				if (item.getIsFirst().intValue() == 1)
				{
					saveFromLast((ListTable.ISortedTableItem) lst.get(i));
					hasRecords = true;
					break;
				}
			}
			// Deletions run after all saves of the chain.
			lst = this.getDeleted();
			for (int i = 0; i < lst.size(); i++)
				((ListTable.ISortedTableItem) lst.get(i)).delete();
		}
		return hasRecords;
	}

	/**
	 * Returns null when no non-deleted, existing item has getIsFirst equal to 1.
	 */
	public ListTable.ISortedTableItem getFirstSortedItem()
	{
		List lst;
		lst = this.getNotDeleted();
		ListTable.ISortedTableItem item = null;
		for (int i = 0; i < lst.size(); i++)
		{
			if (((ListTable.ISortedTableItem) lst.get(i)).getIsFirst().intValue() == 1)
			{
				item = (ListTable.ISortedTableItem) lst.get(i);
				break;
			}
		}
		return item;
	}

	private void saveFromLast(ListTable.ISortedTableItem item)
	{
		// Recursing before acting writes the tail first and the first item last; recursion depth
		// equals the chain length from this item.
		if (item.getNext() != null)
			saveFromLast((ListTable.ISortedTableItem) item.getNext());
		// Status is looked up in this list by reference, so chain items not tracked here count as
		// NON_EXISTING and are skipped; DELETED items are handled by the loop over getDeleted
		// instead.
		switch (this.getStatus(item))
		{
			case STATUS_NEW:
				item.save();
				break;
			case STATUS_UPDATED:
				item.update();
				break;
			case STATUS_DELETED:
				break;
			case STATUS_UPDATED_ORDER:
				// After updateOrder control falls into the next cases, which only break.
				item.updateOrder();
			case STATUS_NEUTRAL:
			case STATUS_NON_EXISTING:
				break;
		}
	}

	private void deleteFromLast(ListTable.ISortedTableItem item)
	{
		if (item.getNext() != null)
			deleteFromLast((ListTable.ISortedTableItem) item.getNext());
		// Every chain item is deleted, tail first, whatever its status and whether or not it is
		// tracked.
		item.delete();
	}
	
	/**
	 * Delete all items in the DB
	 */
	public void deleteAll()
	{
		if (!isSorted)
		{
			// Calls delete on each tracked item whose status is not NON_EXISTING, NEW items
			// included.
			List<IStatusListItem> list = getAll();
			for (IStatusListItem statusListItem : list)
			{
				statusListItem.delete();
			}
		}
		else
		{
			// Starts from the item found by getFirstSortedItem, if any, and deletes its whole chain.
			ListTable.ISortedTableItem first = getFirstSortedItem();
			if (first != null)
				deleteFromLast(first);
		}
	}

	public interface IStatusListItem
	{
		/**
		 * Set the status of this item to new.
		 */
		public void setNew();

		/**
		 * Set the status of this item to update.
		 */
		public void setUpdated();

		/**
		 * Set the status of this item to "Order Updated"
		 */
		public void setUpdatedOrder();
		
		/**
		 * Set the status of this item to delete.
		 */
		public void setDeleted();

		/**
		 * Get the status of this item.
		 */
		public int getModifiedStatus();

		/**
		 * Set the status of this item.
		 */
		public void setModifiedStatus(int status);

		/**
		 * This method should save the object in the DB
		 */
		public void save();

		/**
		 * This method should update the object in the DB
		 */
		public void update();

		/**
		 * This method should update only the order of the item
		 */
		public void updateOrder();
		
		/**
		 * This method should delete the object in the DB
		 */
		public void delete();
	}



	/**
	 * List utilisée temporairement pour récupérer certains données
	 */
	private static Hashtable<Integer, StatusList> dragDropStatusList = new Hashtable<Integer, StatusList>();
	

	/**
	 * Shared by every StatusList; a second put with the same key replaces the earlier list, and
	 * Hashtable throws NullPointerException on a null key or value. Being static, the table is not
	 * part of a serialized StatusList.
	 */
	public static void addDragDropStatusList(Integer key, StatusList selectedItem)
	{
		dragDropStatusList.put(key, selectedItem);
	}
	

	/**
	 * Returns null when nothing was stored under the key.
	 */
	public static StatusList getDragDropStatusList(Integer key)
	{
		return dragDropStatusList.get(key);
	}

	public boolean isSorted()
	{
		return isSorted;
	}

}
