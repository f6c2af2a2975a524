/*
 * Checks ObjectRepository. getList(type) returns the held objects of that type and its subtypes,
 * in the order they were added. A listener hears each add and remove, and removing an object that
 * is not held returns false and reports nothing.
 */
package com.fs.util.container.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ObjectRepositoryTest {

	@Test
	public void getListGivesTheObjectsOfThatTypeAndItsSubtypesInOrderOfAdding() {
		ObjectRepository repo = new ObjectRepository();
		repo.add("a");
		repo.add(1);
		repo.add(2.5);
		repo.add("b");
		assertEquals(Arrays.asList("a", "b"), repo.getList(String.class));
		// Integer 1 and Double 2.5 both count as Number, and Object matches all four.
		assertEquals(Arrays.<Number>asList(1, 2.5), repo.getList(Number.class));
		assertEquals(4, repo.getList(Object.class).size());
	}

	@Test
	public void removalIsReportedOnlyForHeldObjectsAndTheListsAreCopies() {
		ObjectRepository repo = new ObjectRepository();
		final List<String> events = new ArrayList<String>();
		repo.setListener(new ObjectRepository.ChangeListener() {
			public void objectAdded(Object object) {
				events.add("+" + object);
			}
			public void objectRemoved(Object object) {
				events.add("-" + object);
			}
		});
		repo.add("a");
		repo.add("b");
		// Removing objects while looping over getList raises no ConcurrentModificationException,
		// because the list is a copy.
		for (String s : repo.getList(String.class)) repo.remove(s);
		assertFalse(repo.remove("a"));
		assertEquals(Arrays.asList("+a", "+b", "-a", "-b"), events);
		assertEquals(0, repo.getList(Object.class).size());
	}
}
