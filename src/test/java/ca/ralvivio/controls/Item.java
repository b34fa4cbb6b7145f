/*
 * Test row shared by the list and table tests. It keeps a modification status through the
 * StatusList rules, a chain of next links with an isFirst flag and an order, and it appends one
 * line to a log owned by the test for each save, update, order or delete call. Fields are public
 * so that tests can set a status or chain directly and assert on it.
 */
package ca.ralvivio.controls;

import java.util.List;

/**
 * Row used by the tests: records each persistence call in a shared log.
 */
public class Item implements ListTable.ISortedTableItem {
	public String name;
	/**
	 * Starts neutral, meaning loaded and unchanged.
	 */
	public int status = StatusList.STATUS_NEUTRAL;
	/**
	 * Non-zero marks the head of a sorted chain; the tests set 1 for the head.
	 */
	public Integer isFirst = 0;
	public Object next;
	public Integer order;
	/**
	 * Shared with clones, so calls on a copy are logged in the same list.
	 */
	private final List<String> log;

	public Item(String name, List<String> log) {
		this.name = name;
		this.log = log;
	}

	public String[] getListText() { return new String[] { name }; }
	public String getToolTipText() { return "tip " + name; }
	/**
	 * The clone copies only name and status; its chain fields start empty.
	 */
	public Item cloneMe() { Item c = new Item(name, log); c.status = status; return c; }
	/**
	 * Only the name is copied back, which is what an edit of a clone changes.
	 */
	public void copyTo(ListTable.IListTableItem it) { ((Item) it).name = name; }
	/**
	 * Each setter goes through modifyStatus, so for example setDeleted on a NEW row gives
	 * NON_EXISTING.
	 */
	public void setNew() { status = StatusList.modifyStatus(status, StatusList.STATUS_NEW); }
	public void setUpdated() { status = StatusList.modifyStatus(status, StatusList.STATUS_UPDATED); }
	public void setUpdatedOrder() { status = StatusList.modifyStatus(status, StatusList.STATUS_UPDATED_ORDER); }
	public void setDeleted() { status = StatusList.modifyStatus(status, StatusList.STATUS_DELETED); }
	public int getModifiedStatus() { return status; }
	public void setModifiedStatus(int s) { status = s; }
	public void save() { log.add("save " + name); }
	public void update() { log.add("update " + name); }
	public void updateOrder() { log.add("order " + name); }
	public void delete() { log.add("delete " + name); }
	public Integer getIsFirst() { return isFirst; }
	public Object getNext() { return next; }
	public void setIsFirst(Integer v) { isFirst = v; }
	public void setNext(Object o) { next = o; }
	public void setIOrder(Integer v) { order = v; }
	public Integer getIOrder() { return order; }
	public String toString() { return name; }
}
