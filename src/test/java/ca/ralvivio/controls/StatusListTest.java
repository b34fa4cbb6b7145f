/*
 * Checks StatusList: the rules of modifyStatus, the queries that filter tracked items by status,
 * and doOperations, which calls each item's persistence method. Unsorted lists are processed in
 * add order; sorted lists follow the isFirst and next chain. It also checks the class-wide drag
 * and drop registry keyed by integer. Each Item writes to the shared log, which shows the call
 * order.
 */
package ca.ralvivio.controls;

import static ca.ralvivio.controls.StatusList.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StatusListTest {
	private final List<String> log = new ArrayList<String>();

	@Test
	public void statusRules() {
		// Rules traced: a new item that is updated stays NEW, a new item that is deleted becomes
		// NON_EXISTING, and an order change on an updated item stays UPDATED.
		assertEquals(STATUS_NEW, modifyStatus(STATUS_NON_EXISTING, STATUS_NEW));
		assertEquals(STATUS_NEW, modifyStatus(STATUS_NEW, STATUS_UPDATED));
		assertEquals(STATUS_UPDATED, modifyStatus(STATUS_NEUTRAL, STATUS_UPDATED));
		assertEquals(STATUS_NON_EXISTING, modifyStatus(STATUS_NEW, STATUS_DELETED));
		assertEquals(STATUS_DELETED, modifyStatus(STATUS_UPDATED, STATUS_DELETED));
		assertEquals(STATUS_UPDATED_ORDER, modifyStatus(STATUS_NEUTRAL, STATUS_UPDATED_ORDER));
		assertEquals(STATUS_UPDATED, modifyStatus(STATUS_UPDATED, STATUS_UPDATED_ORDER));
		assertEquals(STATUS_NEUTRAL, modifyStatus(STATUS_DELETED, STATUS_NEUTRAL));
		// A deleted item ignores a later NEW status.
		assertEquals(STATUS_DELETED, modifyStatus(STATUS_DELETED, STATUS_NEW));
	}

	@Test
	public void queriesAndUnsortedOperationsInListOrder() {
		StatusList<Item> list = new StatusList<Item>();
		Item a = item("a", STATUS_NEW), b = item("b", STATUS_DELETED), c = item("c", STATUS_UPDATED),
				d = item("d", STATUS_NON_EXISTING), e = item("e", STATUS_UPDATED_ORDER);
		// The bulk add and the single add below both keep one entry per item.
		list.add(Arrays.<StatusList.IStatusListItem>asList(a, b, c, d, e));
		list.add(a);
		// d is tracked already, though non-existing: it is not added twice
		list.add(d);
		d.setNew();
		assertEquals(Arrays.asList(a, d), list.getNew());
		d.setDeleted();
		// d went from NEW to NON_EXISTING, so getAll drops it but keeps b, which is DELETED.
		assertEquals(Arrays.asList(a, b, c, e), list.getAll());
		assertEquals(STATUS_NON_EXISTING, list.getStatus(item("x", STATUS_NEW)));
		assertEquals(Arrays.asList(a, c), list.getNewOrUpdate());
		// getAllModified leaves out e, whose change is order only.
		assertEquals(Arrays.asList(a, b, c), list.getAllModified());
		assertEquals(Arrays.asList(a, c, e), list.getNotDeleted());
		// The position is the index among tracked items: a, b, c gives 2.
		assertEquals(2, list.getPosition(c));
		assertTrue(list.doOperations());
		// Unsorted operations run in add order, each by its status: NEW saves, DELETED deletes,
		// UPDATED updates, UPDATED_ORDER updates order.
		assertEquals(Arrays.asList("save a", "delete b", "update c", "order e"), log);
		log.clear();
		list.deleteAll();
		assertEquals(Arrays.asList("delete a", "delete b", "delete c", "delete e"), log);
	}

	@Test
	public void sortedOperationsSaveChainFromLastThenDelete() {
		StatusList<Item> list = new StatusList<Item>(true);
		Item a = item("a", STATUS_UPDATED), b = item("b", STATUS_NEW), c = item("c", STATUS_UPDATED_ORDER),
				gone = item("gone", STATUS_DELETED);
		a.isFirst = 1;
		a.next = b;
		b.next = c;
		list.add(Arrays.<StatusList.IStatusListItem>asList(gone, c, a, b));
		// The head is found by its isFirst flag, not by add order.
		assertSame(a, list.getFirstSortedItem());
		assertTrue(list.doOperations());
		// The chain a, b, c is processed from its last item back to its head, and deletions of
		// items outside the chain follow.
		assertEquals(Arrays.asList("order c", "save b", "update a", "delete gone"), log);
		log.clear();
		list.deleteAll();
		// deleteAll walks only the chain, from last to first, so gone, which is not linked, is not
		// deleted again.
		assertEquals(Arrays.asList("delete c", "delete b", "delete a"), log);
		// an empty sorted list has no first item and nothing to delete
		new StatusList<Item>(true).deleteAll();
	}

	@Test
	public void dragDropRegistry() {
		StatusList<Item> list = new StatusList<Item>();
		StatusList.addDragDropStatusList(7, list);
		// The registry returns the same list for a key and null for one never added.
		assertSame(list, StatusList.getDragDropStatusList(7));
		assertNull(StatusList.getDragDropStatusList(8));
	}

	/**
	 * Sets the status directly, bypassing modifyStatus, to start from any state.
	 */
	private Item item(String name, int status) {
		Item i = new Item(name, log);
		i.status = status;
		return i;
	}
}
