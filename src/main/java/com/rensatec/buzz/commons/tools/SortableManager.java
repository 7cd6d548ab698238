package com.rensatec.buzz.commons.tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class that manages the sorting functionality of a list of elements.
 *
 * A user of this class should set a list of {@link SortableConcept},
 * and when it needs to do the sorting should use the {@link SortableConcept#sort(boolean, java.util.List)}
 * method to do it. This control is made to provide a way to change the concepts at runtime,
 * maybe changing the language, configuration...
 *
 * @param <T> the generic represents the type of objects on which the sort will be performed.
 */
public class SortableManager<T> {

	/**
	 * Defaults to false, so a new manager sorts descending until setAscending(true) is called.
	 */
	private boolean ascendent;

	/**
	 * Defaults to 0, the first concept. Nothing checks it against the list size.
	 */
	private int currentSortConcept;

	/**
	 * No method of this class calls the listener. It is only stored here for callers to fetch and
	 * invoke.
	 */
	private OnSortChangedListener<T> onSortChangedListener;

	/**
	 * May be null when no sorting is wanted; getCurrentSortableConcept then returns null.
	 */
	private List<SortableConcept<T>> sortableConcepts;



	public SortableManager(final List<SortableConcept<T>> sortableConcepts) {
		super();
		this.sortableConcepts = sortableConcepts;
	}



	/**
	 * Returns a list of {@link SortableManager.SortableConcept} objects. Such class contains
	 * a description of the order type of objects of type <code>T</code>
	 * and a value that would represent it in the user interface.
	 *
	 * The developer can use different sort concepts to display on screen.
	 * For example, you can use integer values, if you have string stored on resources
	 * you can use a string resource id. If you have a fixed string you can use {@link String}
	 * field.
	 *
	 * It may return null if you don't want sorting functionality  on your list.
	 * @return the list that provides the sort concepts.
	 */
	public List<SortableConcept<T>> getSortableConcepts() {
		return sortableConcepts;
	}



	public void setSortableConcepts(final List<SortableConcept<T>> sortableConcepts) {
		this.sortableConcepts = sortableConcepts;
	}



	public boolean isAscendent() {
		return ascendent;
	}



	public void setAscending(final boolean ascendent) {
		this.ascendent = ascendent;
	}



	public void setCurrentSortConcept(final int position) {
		this.currentSortConcept = position;
	}



	public void setOnSortChangedListener(final OnSortChangedListener<T> listener) {
		this.onSortChangedListener = listener;
	}



	public OnSortChangedListener<T> getOnSortChangedListener() {
		return onSortChangedListener;
	}



	public int getCurrentSortConcept() {
		return currentSortConcept;
	}



	public SortableConcept<T> getCurrentSortableConcept() {
		// A null or empty list gives null. An index past the end throws IndexOutOfBoundsException
		// from List.get.
		return sortableConcepts != null && sortableConcepts.size() > 0 ? sortableConcepts.get(currentSortConcept) : null;
	}



	/**
	 * Contains a set of comparators that the user can use to sort a set of
	 * elements.
	 */
	public static class SortableConcept<T> {
		/** a value that may be used as shown on screen. */
		private int label = -1;

		/**
		 * Null when built with the int constructor, while label stays -1 when built with the
		 * String one.
		 */
		private String labelStr;

		/** comparator used to compare and sort elements of type T. */
		private Comparator<T> comparator;



		public SortableConcept(final int label, final Comparator<T> comparator) {
			super();
			this.label = label;
			this.comparator = comparator;
		}



		public SortableConcept(final String label, final Comparator<T> comparator) {
			super();
			this.labelStr = label;
			this.comparator = comparator;
		}



		public Comparator<T> getComparator() {
			return comparator;
		}



		public void setComparator(final Comparator<T> comparator) {
			this.comparator = comparator;
		}



		public int getLabel() {
			return label;
		}



		public void setLabel(final int label) {
			this.label = label;
		}



		/**
		 * Sorts the provided collection based on the given criteria.
		 * @param ascendent if ascending order is true; if descending false.
		 * @param collection the collection to be sorted.
		 */
		public void sort(final boolean ascendent, final List<T> collection) {
			// A null collection is ignored. Otherwise the list is sorted in place.
			if (collection != null) {
				Comparator<T> comparator = this.comparator;
				if (!ascendent) {
					// Descending order reverses the same comparator. A null comparator falls back
					// to the elements' natural ordering, which then must be Comparable.
					comparator = Collections.reverseOrder(this.comparator);
				}

				// Collections.sort is stable, so elements that compare equal keep their relative
				// order in both directions.
				Collections.sort(collection, comparator);
			}
		}



		public String getLabelStr() {
			return labelStr;
		}



		public void setLabelStr(final String labelStr) {
			this.labelStr = labelStr;
		}

	}



	public interface OnSortChangedListener<T> {
		/**
		 * Notice the new sorting concept set and if the order attribute changes too (changes from
		 * ascending to descending or viceversa).
		 * @param newOrderAscending the current order. True if the current order is ascending (0-->9, A-->Z), false if it's descending (9-->0, Z-->A)
		 * @param previousOrderAscending the previous order before it's changed
		 * @param currentSortableConcept the current sortable concept set
		 * @param previousSortableConcept the previous sortable concept before it's changed
		 */
		void onSortChanged(
				boolean newOrderAscending,
				boolean previousOrderAscending,
				SortableConcept<T> currentSortableConcept,
				SortableConcept<T> previousSortableConcept);
	}



}
